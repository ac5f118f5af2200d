package com.norvador.whatsmock.analytics;

import android.app.Activity;

public class IronSourceManager {

  private static IronSourceManager instance;

  public static IronSourceManager getInstance() {
    if (instance == null) instance = new IronSourceManager();
    return instance;
  }

  private IronSourceManager() {

  }

  /**
   * init has an empty body, so calling it changes nothing.
   */
  public void init(Activity activity) {
  }
}
