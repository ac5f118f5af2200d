package com.norvador.whatsmock.analytics;

import android.content.Context;

public class VungleManager {

  private static VungleManager instance;

  public static VungleManager getInstance() {
    if (instance == null) instance = new VungleManager();
    return instance;
  }

  private VungleManager() {

  }

  /**
   * init has an empty body, so calling it changes nothing.
   */
  public void init(Context context, String appId, String interstitialId, String rewardedVideoId) {
  }
}
