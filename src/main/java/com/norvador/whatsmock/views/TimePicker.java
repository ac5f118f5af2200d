/*
 * Lays out hour, minute and second NumberPicker wheels with colon labels between them, plus an
 * AM/PM wheel shown only in 12-hour mode. In 12-hour mode the hour of day is spread over two
 * wheels. Every hour read and write therefore goes through getCurrentHour and setCurrentHour,
 * which convert between 0-23 and 1-12 plus AM/PM. setIs24HourView changes the hour wheel's range
 * and keeps the same hour of day across the switch. Minute and second map straight to their 0-59
 * wheels.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Picks a time of day with seconds: hour, minute and second wheels. Without 24-hour mode an
 * AM/PM wheel follows and the hour wheel runs 1-12.
 */
public class TimePicker extends LinearLayout {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;
    private NumberPicker amPmPicker;
    /**
     * This flag decides how the hour wheels are read and written. It starts true, so the read at
     * the start of the first setIs24HourView, inside init, takes the wheel value as-is.
     */
    private boolean is24HourView = true;

    public TimePicker(Context context) {
        super(context);
        init();
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits in the default locale's digits, e.g. 5 shows as 05.
                return String.format(Locale.getDefault(), "%02d", value);
            }
        };
        hourPicker = new NumberPicker(getContext());
        minutePicker = new NumberPicker(getContext());
        secondPicker = new NumberPicker(getContext());
        amPmPicker = new NumberPicker(getContext());
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(twoDigits);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setFormatter(twoDigits);
        // The hour wheel gets its range from setIs24HourView, because the range depends on the
        // mode.
        hourPicker.setFormatter(twoDigits);
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(1);
        // Index 0 is AM and 1 is PM; getCurrentHour and setCurrentHour rely on this order.
        amPmPicker.setDisplayedValues(new String[]{"AM", "PM"});

        addView(hourPicker);
        addView(separator());
        addView(minutePicker);
        addView(separator());
        addView(secondPicker);
        addView(amPmPicker);
        // This sets the hour wheel's 0-23 range, which nothing before it sets, and hides the AM/PM
        // wheel.
        setIs24HourView(true);
    }

    private TextView separator() {
        TextView view = new TextView(getContext());
        view.setText(":");
        // Padding is in pixels: 8 on each side of the colon.
        view.setPadding(8, 0, 8, 0);
        return view;
    }

    public void setIs24HourView(boolean is24HourView) {
        // The hour is read under the old mode before the flag changes, then written back under the
        // new one. For example, 3 with PM becomes 15 on the 0-23 wheel.
        int hour = getCurrentHour();
        this.is24HourView = is24HourView;
        if (is24HourView) {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            amPmPicker.setVisibility(GONE);
        } else {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            amPmPicker.setVisibility(VISIBLE);
        }
        setCurrentHour(hour);
    }

    /** Hour of day, 0-23. */
    public int getCurrentHour() {
        // Returns 0 while the wheels do not exist yet.
        if (hourPicker == null) {
            return 0;
        }
        int value = hourPicker.getValue();
        if (is24HourView) {
            return value;
        }
        // For example, 12 with AM gives 0 (midnight), 12 with PM gives 12, and 7 with PM gives 19.
        return (value % 12) + (amPmPicker.getValue() == 1 ? 12 : 0);
    }

    public void setCurrentHour(int hourOfDay) {
        if (is24HourView) {
            hourPicker.setValue(hourOfDay);
        } else {
            // For example, 0 shows 12 AM, 12 shows 12 PM and 15 shows 3 PM.
            int hour = hourOfDay % 12;
            hourPicker.setValue(hour == 0 ? 12 : hour);
            amPmPicker.setValue(hourOfDay >= 12 ? 1 : 0);
        }
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setCurrentMinute(int minute) {
        minutePicker.setValue(minute);
    }

    public int getCurrentSecond() {
        return secondPicker.getValue();
    }

    public void setCurrentSecond(int second) {
        secondPicker.setValue(second);
    }
}
