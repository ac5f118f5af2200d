package com.norvador.whatsmock.analytics;

import android.app.Activity;

public class UnityAdManager {

  private static UnityAdManager instance;

  public static UnityAdManager getInstance() {
    if (instance == null) instance = new UnityAdManager();
    return instance;
  }

  private UnityAdManager() {

  }

  /**
   * init has an empty body, so calling it changes nothing.
   */
  public void init(Activity activity, String bannerId, String interstitialVideoId,
      String rewardedVideoId) {
  }
}
