/*
 * Keeps one in-memory ToggleFlags object, loaded lazily from the alert-data JSON in AppPreferences
 * and written back whole after every change. Reads return the cached flags, and reload drops the
 * cache and reads storage again. A missing or unreadable stored value falls back to
 * ToggleFlags.createDefault(), and a missing value is saved at once.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;

import com.norvador.whatsmock.models.ToggleFlags;

import java.io.IOException;

public class ChatSettingsStore {

  public static ChatSettingsStore getInstance() {
    return INSTANCE;
  }

  private static final ChatSettingsStore INSTANCE = new ChatSettingsStore();

  private ChatSettingsStore() {
  }

  private ToggleFlags cachedSettings;

  private ToggleFlags loadSettings(Context context) {

    if (cachedSettings != null) return cachedSettings;

    try {
      String data = AppPreferences.getInstance().getAlertData();
      if (data == null) {
        // The cache is set before saveSettings runs, so saveSettings' own call to loadSettings
        // returns it instead of loading again.
        cachedSettings = ToggleFlags.createDefault();
        saveSettings(context);
      } else {
        try {
          cachedSettings = new com.squareup.moshi.Moshi.Builder().build().adapter(ToggleFlags.class).fromJson(data);
        } catch (IOException e) {
          e.printStackTrace();
          cachedSettings = ToggleFlags.createDefault();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      cachedSettings = ToggleFlags.createDefault();
    }

    return cachedSettings;
  }

  private void saveSettings(Context context) {
    try {
      String data = new com.squareup.moshi.Moshi.Builder().build().adapter(ToggleFlags.class).toJson(loadSettings(context));
      AppPreferences.getInstance().setAlertData(data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isPrimaryEnabled(Context context) {
    ToggleFlags flags = loadSettings(context);
    return flags.getSound();
  }

  public boolean isSecondaryEnabled(Context context) {
    ToggleFlags flags = loadSettings(context);
    return flags.getVibrate();
  }

  public void reload(Context context) {
    cachedSettings = null;
    cachedSettings = loadSettings(context);
  }

  /**
   * Changes the cached object in place, then saveSettings serialises that same object, so the
   * cache and storage stay in step. If the save fails, the error is only printed and memory and
   * storage differ.
   */
  public void setPrimaryEnabled(Context context, boolean newValue) {
    ToggleFlags flags = loadSettings(context);
    flags.setSound(newValue);
    saveSettings(context);
  }

  public void setSecondaryEnabled(Context context, boolean newValue) {
    ToggleFlags flags = loadSettings(context);
    flags.setVibrate(newValue);
    saveSettings(context);
  }
}
