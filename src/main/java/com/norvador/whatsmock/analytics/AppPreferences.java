/*
 * Wraps one private SharedPreferences file named general_preference behind a process-wide
 * singleton. It gives typed getters and setters for chat settings, licence and unlock flags, JSON
 * text written by the settings and label stores, and message font options. initPrefs must run with
 * a Context before any other call, because every read and write goes through the prefs field it
 * sets. Most writes use commit, which writes synchronously, while the ad-track value and
 * setBooleanFlag use apply, which writes in the background. Many accessors catch every exception
 * and return a default, so a missing value or one stored under another type yields that default
 * instead of a crash.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Created lazily by getInstance and then reused, so every caller shares the same prefs field.
     */
    private static AppPreferences instance;
    /**
     * In-memory copy of the MY_PROFILE_PIC value, filled by getMyProfilePic on first read or by
     * setProfilePic.
     */
    private String profilePic;
    private SharedPreferences prefs;

    /**
     * Precondition for the whole class: until this runs, prefs is null and each read or write
     * throws; some methods catch that and return a default, others let it reach the caller.
     */
    public void initPrefs(Context context) {
        prefs = context.getSharedPreferences("general_preference", Context.MODE_PRIVATE);
    }

    private AppPreferences() {
    }

    /**
     * Uses apply rather than commit, so the write is queued and this method returns before it
     * reaches disk.
     */
    public void setAdTrackData(String value) {
        putStringByKey(value, "AD_TRACK_DATA");
    }

    public void setAlertData(String value) {
        commitString(value, "ALERT_DATA");
    }

    public void setSettings(String settings) {
        commitString(settings, "SETTINGS");
    }

    public void setUiData(String settings) {
        commitString(settings, "UI_DATA");
    }

    /**
     * commitString catches its own exceptions, so profilePic is updated after it returns even when
     * the stored write failed.
     */
    public void setProfilePic(String photoPath) {
        try {
            commitString(photoPath, "MY_PROFILE_PIC");
            profilePic = photoPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Returns null when the key is absent; there is no catch, so an exception from an
     * uninitialised prefs or a non-string value goes to the caller.
     */
    private String readString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Returns 0 when the key is absent, which getVersion and getMsgFontSize both rely on.
     */
    private int readInt(String key) {
        return prefs.getInt(key, 0);
    }

    private long readLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * Takes the value first and the key second, the opposite order from putInt2 and putBoolean2.
     */
    private void commitString(String value, String key) {
        try {
            prefs.edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean readBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Holds the JSON that ChatSettingsStore2 writes, or null if nothing has been saved yet.
     */
    public String getSettings() {
        return readString("SETTINGS");
    }

    /**
     * Holds the JSON that ProfileStore writes; ProfileStore.resetProfile clears it with
     * setUiData(null).
     */
    public String getUiData() {
        return readString("UI_DATA");
    }

    public boolean isLicenceVerified() {
        try {
            return prefs.getBoolean("LICENCE_VERIFIED", false); // Set to false by default
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isNoAdsUnlocked() {
        try {
            return prefs.getBoolean("NO_ADS_UNLOCKED", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Defaults to true both when the key is absent and when the read throws.
     */
    public boolean isShowWm() {
        try {
            return readBoolean("SHOW_WM", true);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public boolean isShowWmDialog() {
        try {
            return readBoolean("SHOW_WM_DIALOG", true);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private int readIntWithDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private void putInt2(String key, int value) {
        try {
            prefs.edit().putInt(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void putBoolean2(String key, boolean value) {
        try {
            prefs.edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Value comes before key here, unlike putInt2 and putBoolean2.
     */
    private void putLong2(long value, String key) {
        try {
            prefs.edit().putLong(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAdTrackData() {
        return readString("AD_TRACK_DATA");
    }

    public String getAlertData() {
        return readString("ALERT_DATA");
    }

    /**
     * Any stored value below 14, including the 0 that comes back when nothing is stored, is
     * replaced by 16; for example, nothing stored gives 16 and a stored 18 gives 18.
     */
    public int getMsgFontSize() {
        int msgFontSize = 0;
        try {
            msgFontSize = readInt("MSG_FONT_SIZE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgFontSize < 14 ? 16 : msgFontSize;
    }

    /**
     * The -1 default tells an absent key apart from a stored 0: nothing stored gives -1, which
     * becomes 6, while a stored 0 is returned as 0.
     */
    public int getMsgFontSpacing() {
        int msgFontSpacing = 0;
        try {
            msgFontSpacing = readIntWithDefault("MSG_FONT_SPACING", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgFontSpacing < 0 ? 6 : msgFontSpacing;
    }

    public void setSplashScreenBg(String newValue) {
        try {
            commitString(newValue, "SPLASH_SCREEN_BG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSplashScreenBg() {
        try {
            return readString("SPLASH_SCREEN_BG");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A result of 0 means no version has been recorded; ChatSettingsStore2.isVersionMismatch
     * treats that as no mismatch.
     */
    public int getVersion() {
        return readInt("VERSION");
    }

    private void putStringByKey(String value, String key) {
        try {
            prefs.edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConsentTimestamp(long timestamp) {
        putLong2(timestamp, "CONSENT_TIMESTAMP");
    }

    public void setProUnlocked(boolean e) {
        try {
            prefs.edit().putBoolean("PRO_UNLOCKED", e).commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setShowWm(boolean show) {
        try {
            putBoolean2("SHOW_WM", show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowWmDialog(boolean show) {
        try {
            putBoolean2("SHOW_WM_DIALOG", show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result is not cached, so each call reads storage again until a path has been stored.
     */
    public String getMyProfilePic() {
        try {
            if (profilePic == null) {
                profilePic = readString("MY_PROFILE_PIC");
            }
            return profilePic;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getLastLicenseCheck() {
        try {
            return readLong("LAST_LICENSE_CHECK");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setNoAdsUnlocked(boolean e) {
        try {
            prefs.edit().putBoolean("NO_ADS_UNLOCKED", e).commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Accepts 0 to 20 inclusive; values outside that range are ignored without notice and the
     * stored spacing stays as it was.
     */
    public void setMsgFontSpacing(int spacing) {
        if (spacing < 0 || spacing > 20) {
            return;
        }
        try {
            putInt2("MSG_FONT_SPACING", spacing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVersion(int version) {
        putInt2("VERSION", version);
    }

    public void setLicenceVerified(boolean e) {
        try {
            prefs.edit().putBoolean("LICENCE_VERIFIED", e).commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setLastLicenseCheck(long epoch) {
        try {
            putLong2(epoch, "LAST_LICENSE_CHECK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes any caller-chosen key with apply; isFlagSet reads it back and returns false for a key
     * that was never set.
     */
    public void setBooleanFlag(String str, boolean value) {
        try {
            prefs.edit().putBoolean(str, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts 14 to 20 inclusive, which matches the floor of 14 that getMsgFontSize applies on
     * read; out-of-range sizes are dropped without notice.
     */
    public void setMsgFontSize(int size) {
        if (size < 14 || size > 20) {
            return;
        }
        try {
            putInt2("MSG_FONT_SIZE", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFlagSet(String str) {
        try {
            return prefs.getBoolean(str, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
