package com.norvador.whatsmock.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /** A short toast; a null context (a detached fragment's activity) shows nothing. */
    public static void showToast(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
