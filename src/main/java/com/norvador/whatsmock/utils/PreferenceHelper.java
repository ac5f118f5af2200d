package com.norvador.whatsmock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvador.whatsmock.pro.R;

/**
 * One-shot flags (tutorials seen, intro complete) and the app name, in the general preferences.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "general_preference";
    private static final String KEY_INTRO_COMPLETE = "INTRO_COMPLETE";
    private static final String KEY_APP_NAME = "APP_NAME";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** False until setFlag stores true for the key. */
    public static boolean getFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setFlag(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isIntroComplete(Context context) {
        return getFlag(context, KEY_INTRO_COMPLETE);
    }

    public static void setIntroComplete(Context context, boolean complete) {
        setFlag(context, KEY_INTRO_COMPLETE, complete);
    }

    /** The stored app name, or the default name when none is stored. */
    public static String getAppName(Context context) {
        return prefs(context).getString(KEY_APP_NAME, context.getString(R.string.whatsmock));
    }

    public static void setAppName(Context context, String name) {
        prefs(context).edit().putString(KEY_APP_NAME, name).apply();
    }
}
