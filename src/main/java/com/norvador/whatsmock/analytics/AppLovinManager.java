/*
 * Holds one lazily created AppLovinManager; AdMediationManager.initAds calls its init with a
 * Context when AppLovin is selectable and ads are on.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;

public class AppLovinManager {

  private static AppLovinManager instance;

  public static AppLovinManager getInstance() {
    if (instance == null) instance = new AppLovinManager();
    return instance;
  }

  private AppLovinManager() {

  }

  public void init(Context context) {
  }
}
