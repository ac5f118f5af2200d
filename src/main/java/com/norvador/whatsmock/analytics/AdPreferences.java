/*
 * Wraps the private ad_preference SharedPreferences file and reads the daily video-ad counters
 * stored there as ints. init must run first, as AdMediationManager.initAds does. Before that,
 * readInt fails on the null preferences, and both getters catch the error and return 0.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

  private static AdPreferences instance;

  private AdPreferences() {

  }

  public static AdPreferences getInstance() {
    if (instance == null) {
      instance = new AdPreferences();
    }
    return instance;
  }

  private SharedPreferences preferences;

  public void init(Context context) {
    preferences = context.getSharedPreferences("ad_preference", Context.MODE_PRIVATE);
  }

  /**
   * Total video ads shown today
   */
  private static final String TOTAL_VIDEO_ADS_TODAY = "TOTAL_VIDEO_ADS_TODAY";

  public int getTotalVideoAdsToday() {
    int value = 0;
    try {
      value = readInt(TOTAL_VIDEO_ADS_TODAY);
    } catch (Exception e) {
      value = 0;
      e.printStackTrace();
    }

    return value;

  }

  private static final String LAST_VIDEO_AD_DAY = "LAST_VIDEO_AD_DAY";

  public int getLastVideoAdDay() {
    int value = 0;
    try {
      value = readInt(LAST_VIDEO_AD_DAY);
    } catch (Exception e) {
      value = 0;
      e.printStackTrace();
    }

    return value;
  }

  /**
   * A key that is not present reads as 0.
   */
  private int readInt(String key) {
    return preferences.getInt(key, 0);
  }
}
