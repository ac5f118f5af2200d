/*
 * Builds an alert dialog around the package's TimePicker, seeded with the given hour of day,
 * minute, second and 12- or 24-hour mode. The dialog is its own click handler for both buttons,
 * but only OK with a listener set forwards the picker's values; Cancel reports nothing.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A time dialog with seconds. OK reports hour of day, minute and second to the listener.
 */
public class CustomTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface TimeSelectListener {
        void onTimeSelected(TimePicker timePicker, int hourOfDay, int minute, int second);
    }

    private final TimePicker timePicker;
    private final TimeSelectListener listener;

    public CustomTimePickerDialog(Context context, TimeSelectListener listener, int hourOfDay, int minute, int second, boolean is24HourView) {
        super(context);
        this.listener = listener;
        timePicker = new TimePicker(context);
        // The mode is set before the hour so that setCurrentHour maps hourOfDay onto the right
        // wheels, e.g. 15 in 12-hour mode becomes 3 with PM.
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(second);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            // Clearing focus makes a NumberPicker apply a value still being typed into its text
            // field, so the getters below read it.
            timePicker.clearFocus();
            listener.onTimeSelected(timePicker, timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute(), timePicker.getCurrentSecond());
        }
    }
}
