/*
 * Holds one lazily created ChartboostManager; AdMediationManager.initActivityAds calls
 * initWithCredentials with the activity and with the app ID and signature from string resources
 * when Chartboost is selectable and ads are on.
 */
package com.norvador.whatsmock.analytics;

import android.app.Activity;

public class ChartboostManager {

  private static ChartboostManager instance;

  public static ChartboostManager getInstance() {
    if (instance == null) instance = new ChartboostManager();
    return instance;
  }

  private ChartboostManager() {

  }

  public void initWithCredentials(Activity activity, String appId, String appSignature) {
  }

  public void init(Activity activity) {
  }
}
