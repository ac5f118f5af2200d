/*
 * Keeps one in-memory ChatDisplaySettings object for the process, loaded lazily from the SETTINGS
 * JSON in AppPreferences with Moshi. Each setter follows the same steps of load, change and save,
 * and the save rewrites the whole object as JSON, so the cached object and the stored text stay in
 * step. When nothing is stored or the JSON cannot be read, defaults come from
 * ChatDisplaySettings.create. The class also caches an app name backed by PreferenceHelper and
 * compares the installed version code with the one stored in AppPreferences.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import com.norvador.whatsmock.models.ChatDisplaySettings;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.PreferenceHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;

import com.squareup.moshi.Moshi;

public class ChatSettingsStore2 {
    private static final ChatSettingsStore2 instance = new ChatSettingsStore2();
    /**
     * Stays null until the first loadSettings call and is never cleared afterwards, so a later
     * change to SETTINGS made outside this class is not seen.
     */
    private ChatDisplaySettings settings;
    /**
     * In-memory copy of the name held by PreferenceHelper; getAppName treats null and empty as not
     * loaded.
     */
    private String appName;

    private ChatSettingsStore2() {
    }


    /**
     * Tries three sources in order: the cached object, then the stored JSON parsed by Moshi and
     * given refreshDateFormat, then defaults. Any failure uses the defaults, and that includes a
     * parse result of null, which makes refreshDateFormat throw and is caught by the outer
     * handler.
     */
    private ChatDisplaySettings loadSettings(Context context) {
        if (settings != null) {
            return settings;
        }
        String data = null;
        try {
            data = AppPreferences.getInstance().getSettings();
            if (data == null) {
                settings = ChatDisplaySettings.create(context);
            } else {
                try {
                    settings = new Moshi.Builder().build().adapter(ChatDisplaySettings.class).fromJson(data);
                    settings.refreshDateFormat();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Invalid old settings
                    settings = ChatDisplaySettings.create(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            settings = ChatDisplaySettings.create(context);
        }


        return settings;
    }

    /**
     * Serializes the whole settings object; if that fails, the error is only printed and the
     * stored JSON keeps its previous text.
     */
    private void saveSettings(Context context) {
        try {
            String adapter = new Moshi.Builder().build().adapter(ChatDisplaySettings.class).toJson(loadSettings(context));
            AppPreferences.getInstance().setSettings(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDateFormatIndex(Context context) {
        return loadSettings(context).getFormatIndex();
    }

    /**
     * When enabled, the delivery state is first forced to SEEN and then the bubble flag is set;
     * disabling leaves the delivery state unchanged. Both changes are saved in one write.
     */
    public void setRealMode(Context context, boolean z) {
        if (z) {
            loadSettings(context).setDeliveryState(ConversationEntity.ReceiptStatus.SEEN);
        }
        loadSettings(context).setBubbleEnabled(z);
        saveSettings(context);
    }

    /**
     * Writes the readReceipts field of the settings; isAudioEnabled reads the same field.
     */
    public void setAudioEnabled(Context context, boolean z) {
        loadSettings(context).setReadReceipts(z);
        saveSettings(context);
    }

    /**
     * Writes the showStatus field; isOurAppsShown reads it.
     */
    public void setOurAppsShown(Context context, boolean z) {
        loadSettings(context).setShowStatus(z);
        saveSettings(context);
    }

    public void setTwentyFourHourTime(Context context, boolean z) {
        loadSettings(context).setUse24Hour(z);
        saveSettings(context);
    }

    /**
     * Returns the compact field, which setDarkMode writes.
     */
    public boolean isDarkMode(Context context) {
        return loadSettings(context).getCompact();
    }

    /**
     * Returns the showSeconds field, the same one that setShowSeconds writes.
     */
    public boolean isShowAvatar(Context context) {
        return loadSettings(context).getShowSeconds();
    }

    /**
     * Only reads and never stores. For example, a stored 0 returns false because nothing has been
     * recorded yet, while a stored 41 against an installed 42 returns true. Call it before
     * checkVersionUpdated, because that method overwrites the stored value.
     */
    public boolean isVersionMismatch(Context context) {
        try {
            int versionCode = (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            int version = AppPreferences.getInstance().getVersion();

            if (version != 0 && versionCode != version) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isDisabled(Context context) {
        return false;
    }

    public boolean isRealMode(Context context) {
        return loadSettings(context).getBubbleEnabled();
    }

    public boolean isAudioEnabled(Context context) {
        return loadSettings(context).getReadReceipts();
    }

    public boolean isOurAppsShown(Context context) {
        return loadSettings(context).getShowStatus();
    }

    public boolean isTwentyFourHourTime(Context context) {
        return loadSettings(context).getUse24Hour();
    }

    /**
     * Records the installed code and reports true only on the call that sees a change. For
     * example, on a first run the stored 0 differs from 42, so 42 is stored and true is returned;
     * every later call then returns false until the app version changes.
     */
    public boolean checkVersionUpdated(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (versionCode != AppPreferences.getInstance().getVersion()) {
                AppPreferences.getInstance().setVersion(versionCode);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setShowSeconds(Context context, boolean z) {
        loadSettings(context).setShowSeconds(z);
        saveSettings(context);
    }

    public void setDarkMode(Context context, boolean z) {
        loadSettings(context).setCompact(z);
        saveSettings(context);
    }

    public SimpleDateFormat getDateFormat(Context context) {
        return loadSettings(context).getDateFormat();
    }

    public boolean isAlwaysOn(Context context) {
        return true;
    }

    public void setDateFormatIndex(Context context, int index) {
        loadSettings(context).setFormatIndex(index);
        saveSettings(context);
    }

    public ConversationEntity.ReceiptStatus getState(Context context) {
        return loadSettings(context).getDeliveryState();
    }

    public void setState(Context context, ConversationEntity.ReceiptStatus deliveryState) {
        loadSettings(context).setDeliveryState(deliveryState);
        saveSettings(context);
    }

    /**
     * Updates both the in-memory copy and PreferenceHelper, so getAppName returns the new name
     * without reading storage again.
     */
    public void setAppName(Context context, String number) {
        ChatSettingsStore2.instance.appName = number;
        PreferenceHelper.setAppName(context, number);
    }

    /**
     * An empty cached name counts as missing, so PreferenceHelper is asked again until it supplies
     * a non-empty value.
     */
    public String getAppName(Context context) {
        if (TextUtils.isEmpty(appName)) {
            appName = PreferenceHelper.getAppName(context);
        }
        return appName;
    }

    public static ChatSettingsStore2 getInstance() {
        return instance;
    }
}
