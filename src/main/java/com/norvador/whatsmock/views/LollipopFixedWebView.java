/*
 * A WebView whose every constructor hands the platform a context rebuilt by
 * createConfigurationContext from an empty Configuration, rather than the caller's context with
 * its own configuration. withDefaultConfiguration does that wrapping and is public, so it can also
 * be used on its own.
 */
package com.norvador.whatsmock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

  public LollipopFixedWebView(Context context) {
    super(withDefaultConfiguration(context));
  }

  /**
   * Runs before the WebView constructor, because it is evaluated as the argument to super.
   */
  public static Context withDefaultConfiguration(Context context) {
    return context.createConfigurationContext(new Configuration());
  }

  public LollipopFixedWebView(Context context, AttributeSet attrs) {
    super(withDefaultConfiguration(context), attrs);
  }

  public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(withDefaultConfiguration(context), attrs, defStyleAttr);
  }

  @TargetApi(21)
  public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(withDefaultConfiguration(context), attrs, defStyleAttr, defStyleRes);
  }

  public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr,
      boolean privateBrowsing) {
    super(withDefaultConfiguration(context), attrs, defStyleAttr, privateBrowsing);
  }
}
