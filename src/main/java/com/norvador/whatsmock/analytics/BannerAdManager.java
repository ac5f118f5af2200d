package com.norvador.whatsmock.analytics;

import android.app.Activity;

public class BannerAdManager {

  private static BannerAdManager instance;

  public static BannerAdManager getInstance() {
    if (instance == null) instance = new BannerAdManager();
    return instance;
  }

  private BannerAdManager() {

  }

  /**
   * init has an empty body, so calling it changes nothing, whether or not ads are enabled.
   */
  public void init(Activity activity, boolean adsEnabled) {
  }
}
