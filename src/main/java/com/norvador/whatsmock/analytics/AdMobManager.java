/*
 * Holds one lazily created AdMobManager; AdMediationManager.initAds calls its init with a Context
 * when AdMob is selectable and ads are on.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;

public class AdMobManager {

  private static AdMobManager instance;

  public static AdMobManager getInstance() {
    if (instance == null) instance = new AdMobManager();
    return instance;
  }

  private AdMobManager() {

  }

  public void init(Context context) {
  }
}
