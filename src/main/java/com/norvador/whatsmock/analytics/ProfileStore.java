/*
 * Holds one cached UiLabels object, loaded from the UI_DATA JSON in AppPreferences with Moshi or
 * built by UiLabels.create when nothing is stored or parsing fails. Getter and setter pairs each
 * map to one fixed UiLabels field; for example, getEmail and setEmail use the block label, and
 * getName and setName use the about label. Every setter changes one field on the cached object and
 * writes the whole object back as JSON. reloadProfile rereads storage, while resetProfile clears
 * the stored JSON and caches new defaults.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;

import com.norvador.whatsmock.models.UiLabels;

import java.io.IOException;

import com.squareup.moshi.Moshi;

public class ProfileStore {
    private static final ProfileStore instance = new ProfileStore();
    /**
     * Shared by every getter and setter; the setters change this object in place before saving it.
     */
    private UiLabels profile;

    private ProfileStore() {
    }

    /**
     * Only IOException from parsing falls back to defaults; any other exception, such as one from
     * AppPreferences before initPrefs has run, reaches the caller.
     */
    private UiLabels loadProfile(Context context) {
        if (profile != null) {
            return profile;
        }

        String data = AppPreferences.getInstance().getUiData();
        if (data == null) {
            profile = UiLabels.create(context);
        } else {
            try {
                profile = new Moshi.Builder().build().adapter(UiLabels.class).fromJson(data);
            } catch (IOException e) {
                e.printStackTrace();
                profile = UiLabels.create(context);
            }
        }
        return profile;
    }

    /**
     * Serializes the whole cached object, so a single setter call rewrites every label in UI_DATA;
     * failures are printed and the old JSON stays.
     */
    private void saveProfile(Context context) {
        try {
            String adapter = new Moshi.Builder().build().adapter(UiLabels.class).toJson(loadProfile(context));
            AppPreferences.getInstance().setUiData(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the block label of the cached UiLabels.
     */
    public String getEmail(Context context) {
        UiLabels p = loadProfile(context);
        return p.getBlockLabel();
    }

    public String getPhone(Context context) {
        UiLabels p = loadProfile(context);
        return p.getCallsLabel();
    }

    public String getCompany(Context context) {
        UiLabels p = loadProfile(context);
        return p.getChatsLabel();
    }

    /**
     * Returns the custom-notifications label.
     */
    public String getWebsite(Context context) {
        UiLabels p = loadProfile(context);
        return p.getCustomNotifications();
    }

    public String getJob(Context context) {
        UiLabels p = loadProfile(context);
        return p.getEncryptionInfo();
    }

    public String getCity(Context context) {
        UiLabels p = loadProfile(context);
        return p.getEncryptionMessage();
    }

    public String getCountry(Context context) {
        UiLabels p = loadProfile(context);
        return p.getEncryptionTitle();
    }

    public String getBio(Context context) {
        UiLabels p = loadProfile(context);
        return p.getExitGroupLabel();
    }

    public String getBirthday(Context context) {
        UiLabels p = loadProfile(context);
        return p.getMuteLabel();
    }

    public String getGender(Context context) {
        UiLabels p = loadProfile(context);
        return p.getMyStatus();
    }

    /**
     * Returns the report label.
     */
    public String getAvatar(Context context) {
        UiLabels p = loadProfile(context);
        return p.getReportLabel();
    }

    public String getStatus(Context context) {
        UiLabels p = loadProfile(context);
        return p.getStatusLabel();
    }

    public String getHobby(Context context) {
        UiLabels p = loadProfile(context);
        return p.getLongPressHint();
    }

    public String getLanguage(Context context) {
        UiLabels p = loadProfile(context);
        return p.getAddStatusHint();
    }

    public String getTimezone(Context context) {
        UiLabels p = loadProfile(context);
        return p.getTypeMessageHint();
    }

    public static ProfileStore getInstance() {
        return instance;
    }

    /**
     * The cache is cleared first so that loadProfile reads storage instead of returning the old
     * object.
     */
    public void reloadProfile(Context context) {
        profile = null;
        profile = loadProfile(context);
    }

    /**
     * Storing null through putString removes the UI_DATA key in SharedPreferences. The fresh
     * defaults are cached but not written, so they reach storage only when a setter next saves,
     * and a reload before then rebuilds defaults from UiLabels.create.
     */
    public void resetProfile(Context context) {
        AppPreferences.getInstance().setUiData(null);
        profile = UiLabels.create(context);
    }

    /**
     * Returns the about label.
     */
    public String getName(Context context) {
        UiLabels p = loadProfile(context);
        return p.getAboutLabel();
    }

    /**
     * Writes the block label, the same field getEmail reads, then saves.
     */
    public void setEmail(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setBlockLabel(value);
        saveProfile(context);
    }

    public void setPhone(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setCallsLabel(value);
        saveProfile(context);
    }

    public void setCompany(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setChatsLabel(value);
        saveProfile(context);
    }

    public void setWebsite(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setCustomNotifications(value);
        saveProfile(context);
    }

    public void setJob(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setEncryptionInfo(value);
        saveProfile(context);
    }

    public void setCity(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setEncryptionMessage(value);
        saveProfile(context);
    }

    public void setCountry(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setEncryptionTitle(value);
        saveProfile(context);
    }

    public void setBio(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setExitGroupLabel(value);
        saveProfile(context);
    }

    public void setBirthday(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setMuteLabel(value);
        saveProfile(context);
    }

    public void setGender(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setMyStatus(value);
        saveProfile(context);
    }

    /**
     * Writes the report label, the field getAvatar reads.
     */
    public void setAvatar(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setReportLabel(value);
        saveProfile(context);
    }

    public void setStatus(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setStatusLabel(value);
        saveProfile(context);
    }

    public void setHobby(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setLongPressHint(value);
        saveProfile(context);
    }

    public void setLanguage(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setAddStatusHint(value);
        saveProfile(context);
    }

    public void setTimezone(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setTypeMessageHint(value);
        saveProfile(context);
    }

    /**
     * Writes the about label, the field getName reads, then saves.
     */
    public void setName(Context context, String value) {
        UiLabels p = loadProfile(context);
        p.setAboutLabel(value);
        saveProfile(context);
    }
}
