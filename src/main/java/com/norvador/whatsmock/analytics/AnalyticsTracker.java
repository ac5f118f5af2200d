/*
 * Sends named Firebase Analytics events for app actions such as sharing, following, rating,
 * upgrading and creating a first contact, each carrying a small Bundle of string parameters. init
 * must be called with a Context to create the shared instance; until then every send method
 * returns without logging. Each send method builds its Bundle, logs the event through the shared
 * FirebaseAnalytics, writes a debug line, and catches any exception, so a null enum argument or a
 * Firebase failure is printed instead of reaching the caller. The nested enums supply the
 * lowercase string values used as parameters.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvador.whatsmock.utils.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

  private static AnalyticsTracker instance;
  private FirebaseAnalytics firebaseAnalytics;

  /**
   * The constructor is public, but the static send methods only use the instance stored by init.
   */
  public AnalyticsTracker(Context context) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  /**
   * Each call replaces any earlier instance.
   */
  public static synchronized void init(Context context) {
    instance = new AnalyticsTracker(context);
  }

  /**
   * Sends event_support_video with screen and action; with a null action, getValue() throws inside
   * the try, so no event is sent.
   */
  public static void sendSupportVideoEvent(String screenName, AnalyticsAction action) {

    try {
      if (!isInitialized()) return;

      Bundle params = new Bundle();
      params.putString("screen", screenName);
      params.putString("action", action.getValue());
      instance.firebaseAnalytics.logEvent("event_support_video", params);

      Logger.logDebug(
          "sendSupportVideoAnalytics() called with: screen = [" + screenName + "], action = ["
              + action + "]");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends event_share_app with the platform's value; a null platform fails in getValue, and the
   * error is caught.
   */
  public static void sendAppShareEvent(SharePlatform platform) {
    try {
      if (!isInitialized()) return;

      Bundle params = new Bundle();
      params.putString("platform", platform.getValue());
      instance.firebaseAnalytics.logEvent("event_share_app", params);

      Logger.logDebug("sendAppShareAnalytics() called with: platform = [" + platform + "]");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void sendScreenShareEvent(String screenName, SharePlatform platform) {
    try {
      if (!isInitialized()) return;

      Bundle params = new Bundle();
      params.putString("platform", platform.getValue());
      // A null or empty screenName is sent as N/A, and the debug line below repeats the same
      // substitution.
      params.putString("screen", TextUtils.isEmpty(screenName) ? "N/A" : screenName);
      instance.firebaseAnalytics.logEvent("event_share_screen", params);

      Logger.logDebug("sendScreenShareAnalytics() called with: screen = ["
          + (TextUtils.isEmpty(screenName) ? "N/A" : screenName)
          + "], platform = ["
          + platform
          + "]");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * appName is passed as given, so a null name goes into the Bundle as null.
   */
  public static void sendSponsoredInstallsEvent(String appName, AnalyticsAction action) {
    try {
      if (!isInitialized()) return;

      Bundle params = new Bundle();
      params.putString("app_name", appName);
      params.putString("action", action.getValue());
      instance.firebaseAnalytics.logEvent("sponsored_installs", params);

      Logger.logDebug(
          "sendSponsoredInstallsAnalytics() called with: app name = [" + appName + "], action = ["
              + action + "]");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void sendNoAdsUpgradeEvent(AnalyticsAction action) {
    try {
      if (!isInitialized()) return;

      Bundle params = new Bundle();
      params.putString("action", action.getValue());
      instance.firebaseAnalytics.logEvent("event_pro_upgrade", params);

      Logger.logDebug("sendNoAdsUpgradeAnalytics() called with: action = [" + action + "]");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void sendFollowEvent(SocialPlatform socialPlatform) {
    try {
      if (!isInitialized()) return;

      Bundle params = new Bundle();
      params.putString("platform", socialPlatform.getValue());
      instance.firebaseAnalytics.logEvent("event_follow", params);

      Logger.logDebug("sendFollowOnSocialMediaAnalytics() called with: socialMediaPlatform = ["
          + socialPlatform
          + "]");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void sendRateEvent(String screen) {
    try {
      if (!isInitialized()) return;

      Bundle params = new Bundle();
      params.putString("screen", screen);
      instance.firebaseAnalytics.logEvent("event_rate", params);

      Logger.logDebug("sendRateAnalytics() called with: screen = [" + screen + "]");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The contact parameter is group when isGroup is true and contact otherwise.
   */
  public static void sendFirstContactEvent(boolean isGroup) {
    try {
      if (!isInitialized()) return;

      Bundle params = new Bundle();
      params.putString("contact", isGroup ? "group" : "contact");
      instance.firebaseAnalytics.logEvent("event_first_contact", params);

      Logger.logDebug("sendCreateFirstContactAnalytics() called with: isGroup = [" + isGroup + "]");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * True only once init has stored a tracker whose FirebaseAnalytics is non-null.
   */
  public static boolean isInitialized() {
    return instance != null && instance.firebaseAnalytics != null;
  }

  public enum SharePlatform {
    WHATSAPP("whatsapp"), GMAIL("gmail"), HANGOUTS("hangouts"), FACEBOOK("facebook"), SHARE_INTENT(
        "share_intent");

    private final String value;

    SharePlatform(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  public enum SocialPlatform {
    TWITTER("twitter"), FACEBOOK("facebook"), INSTAGRAM("instagram");

    private final String value;

    SocialPlatform(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  public enum AnalyticsAction {
    CLICK("click"), VIEW("view"), PURCHASED("purchased"), INSTALLED("installed"), RATE("rate");

    private final String value;

    AnalyticsAction(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  public enum ShareScreen {
    CONTACTS("contacts"), CONVERSATION("conversation"), CALL_LOG("call_log"),STATUS("status");

    private final String value;

    ShareScreen(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
