package com.norvador.whatsmock.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log output and user messages in one place.
 */
public class Logger {

    private static final String TAG = "WhatsMock";

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Shows the message to the user. */
    public static void showToast(Context context, String message) {
        ToastUtils.showToast(context, message);
    }

    /** Passes an internal message through to the log only; the user sees nothing. */
    public static void passThrough(Context context, String message) {
        logDebug(message);
    }
}
