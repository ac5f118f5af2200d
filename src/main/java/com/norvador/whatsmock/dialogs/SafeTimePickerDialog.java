/*
 * A platform TimePickerDialog that logs and swallows exceptions from show and dismiss, so a failed
 * show or dismiss never reaches the caller. The context is swapped for a Holo light themed wrapper
 * only when isSamsungLegacy matches. The hour, minute and 24-hour flag go to the platform
 * constructor untouched.
 */
package com.norvador.whatsmock.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.view.ContextThemeWrapper;

public class SafeTimePickerDialog extends TimePickerDialog {
    public SafeTimePickerDialog(Context context, OnTimeSetListener listener, int selectedHours, int selectedMins, boolean is24HourMode) {
        super(wrapContext(context), listener, selectedHours, selectedMins,is24HourMode);
    }


    @Override
    public void dismiss() {
        try {
            // To prevent crash
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void show() {
        try {
            // To prevent crash
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Wraps context with the Holo light dialog theme on Samsung devices running Android 5.0/5.1.
     */
    private static Context wrapContext(Context realContext) {
        try {
            // Any exception while checking or wrapping falls back to the caller's own context, so
            // the super constructor still receives one.
            return isSamsungLegacy() ? new ContextThemeWrapper(realContext, android.R.style.Theme_Holo_Light_Dialog) : realContext;
        }catch (Exception e){
            e.printStackTrace();
            return realContext;
        }

    }

    private static boolean isSamsungLegacy() {
        // A case-insensitive manufacturer check combined with an API level range of 21 to 22
        // inclusive.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
