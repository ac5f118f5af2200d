/*
 * Chooses which ad network serves banners, interstitials and videos, and starts the SDK managers
 * for networks whose enum entry is selectable. initAds runs first with a Context: it sets up
 * AdPreferences and turns adsEnabled off once the no-ads unlock is owned. Each initActivityAds
 * call then loads the stored AdConfig, moves every ad type to its next eligible network, saves the
 * new indices and starts the activity-bound managers. The choices are kept as AdNetwork ordinals
 * in a JSON string held by AppPreferences, and adConfig plus the three current* fields are the
 * state these calls share.
 */
package com.norvador.whatsmock.analytics;

import android.app.Activity;
import android.content.Context;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.Logger;

import java.io.IOException;

public class AdMediationManager {

  private static AdMediationManager instance;

  private AdMediationManager() {


  }

  /**
   * Lazily creates the shared instance on the first call and returns that same object afterwards.
   */
  public static AdMediationManager getInstance() {
    if (instance == null) instance = new AdMediationManager();
    return instance;
  }

  /**
   * Starts as true, so initActivityAds starts networks unless initAds or setAdsEnabled has
   * switched it off first; initAds sets it to false when the no-ads purchase is unlocked.
   */
  private boolean adsEnabled = true;

  /**
   * Must run after initAds for the no-ads state to apply. loadConfig runs first so the rotated
   * choices are saved before any banner or SDK setup. BannerAdManager always receives the
   * adsEnabled flag, while Unity and Chartboost start only when their entry is selectable and ads
   * are on, using IDs from string resources.
   */
  public void initActivityAds(Activity activity) {

    loadConfig();

    BannerAdManager.getInstance().init(activity, adsEnabled);

    if (AdNetwork.IRONSOURCE.getSelectable() && adsEnabled) {
      IronSourceManager.getInstance().init(activity);
    }

    if (AdNetwork.UNITY.getSelectable() && adsEnabled) {
      UnityAdManager.getInstance()
          .init(activity, activity.getString(R.string.unity_ad_banner),
              activity.getString(R.string.unity_ad_interstitial_video),
              activity.getString(R.string.unity_ad_rewarded_video));
    }

    if (AdNetwork.CHARTBOOST.getSelectable() && adsEnabled) {
      ChartboostManager.getInstance()
          .initWithCredentials(activity, activity.getString(R.string.chartboost_app_id),
              activity.getString(R.string.chartboost_app_signature));
    }
  }

  /**
   * Advances the banner choice past previousNetworkId. With the current enum flags, STARTAPP
   * (ordinal 5) is the only selectable network that supports banners, so it is the pick for any
   * stored index from 0 up.
   */
  private void selectBannerNetwork(int previousNetworkId) {
    currentBannerNetwork =
        AdNetwork.findNextNetwork(previousNetworkId, AdNetwork.AdType.TYPE_BANNER);
    // Stores the ordinal, so reordering or inserting enum constants changes which network a saved
    // index refers to.
    adConfig.setBannerIndex(currentBannerNetwork.ordinal());
    Logger.logError("AdMediationManagerLog currentBannerAd: " + currentBannerNetwork);
  }

  /**
   * Selectable video networks are UNITY (1), CHARTBOOST (2) and VUNGLE (8), so a stored index of 2
   * yields VUNGLE and a stored 8 wraps back to UNITY.
   */
  private void selectVideoNetwork(int previousNetworkId) {
    currentVideoNetwork = AdNetwork.findNextNetwork(previousNetworkId, AdNetwork.AdType.TYPE_VIDEO);
    adConfig.setVideoIndex(currentVideoNetwork.ordinal());
    Logger.logError("AdMediationManagerLog currentVideoAd: " + currentVideoNetwork);
  }

  /**
   * The interstitial rotation runs UNITY, CHARTBOOST, IRONSOURCE, STARTAPP, VUNGLE (ordinals 1, 2,
   * 4, 5, 8), then wraps to UNITY.
   */
  private void selectInterstitialNetwork(int previousNetworkId) {
    currentInterstitialNetwork =
        AdNetwork.findNextNetwork(previousNetworkId, AdNetwork.AdType.TYPE_INTERSTITIAL);
    adConfig.setInterstitialIndex(currentInterstitialNetwork.ordinal());
    Logger.logError(
        "AdMediationManagerLog currentInterstitialAd: " + currentInterstitialNetwork);
  }

  /**
   * Counts the networks started by initAds; STARTAPP and INHOUSE are counted although no manager
   * call is made for them.
   */
  private int initializedCount = 0;
  /**
   * A fresh config has all indices at 0; loadConfig replaces it with the stored one.
   */
  private AdConfig adConfig = new AdConfig();

  /**
   * Must run before initActivityAds: it opens AdPreferences, whose reads need that, and fixes
   * adsEnabled. AdMob, AppLovin and Vungle are each started only when their entry is selectable
   * and ads are on.
   */
  public void initAds(Context context) {

    AdPreferences.getInstance().init(context);
    adsEnabled = !AppPreferences.getInstance().isNoAdsUnlocked();

    if (AdNetwork.ADMOB.getSelectable() && adsEnabled) {
      initializedCount++;
      AdMobManager.getInstance().init(context);
    }

    if (AdNetwork.APPLOVIN.getSelectable() && adsEnabled) {
      initializedCount++;
      AppLovinManager.getInstance().init(context);
    }

    if (AdNetwork.STARTAPP.getSelectable() && adsEnabled) {
      initializedCount++;
    }

    if (AdNetwork.VUNGLE.getSelectable() && adsEnabled) {
      initializedCount++;
      VungleManager.getInstance()
          .init(context, context.getString(R.string.vungle_app_id),
              context.getString(R.string.vungle_interstitial_id),
              context.getString(R.string.vungle_rewarded_video_id));
    }

    if (AdNetwork.INHOUSE.getSelectable() && adsEnabled) {
      initializedCount++;
    }

    AdPreferences.getInstance().getLastVideoAdDay();
    AdPreferences.getInstance().getTotalVideoAdsToday();
  }

  /**
   * Set by the last loadConfig; UNDEFINED when no selectable network supports that type.
   */
  private AdNetwork currentInterstitialNetwork;
  private AdNetwork currentBannerNetwork;
  private AdNetwork currentVideoNetwork;

  /**
   * Serialises adConfig to JSON with Moshi and stores it as the ad-track data; if serialising
   * throws, the error is printed and the stored string stays as it was.
   */
  private void saveConfig() {

    if (adConfig == null) return;

    try {
      String data = new com.squareup.moshi.Moshi.Builder().build().adapter(AdConfig.class).toJson(adConfig);
      AppPreferences.getInstance().setAdTrackData(data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A missing, unparsable or null-decoding stored value falls back to a default config with all
   * indices at 0. Each call then moves every ad type one step along its rotation and saves.
   * Example: the first run, from indices 0, picks banner STARTAPP (5), interstitial UNITY (1) and
   * video UNITY (1); the next call picks STARTAPP, CHARTBOOST (2) and CHARTBOOST (2).
   */
  private void loadConfig() {
    String data = AppPreferences.getInstance().getAdTrackData();
    if (data == null) {
      adConfig = new AdConfig();
      saveConfig();
    } else {
      try {
        adConfig = new com.squareup.moshi.Moshi.Builder().build().adapter(AdConfig.class).fromJson(data);
      } catch (IOException e) {
        e.printStackTrace();
        adConfig = new AdConfig();
      }
    }

    // Moshi's fromJson returns null for a JSON null literal, so this keeps the index reads below
    // from failing.
    if (adConfig == null) {
      adConfig = new AdConfig();
    }

    selectBannerNetwork(adConfig.getBannerIndex());
    selectInterstitialNetwork(adConfig.getInterstitialIndex());
    selectVideoNetwork(adConfig.getVideoIndex());
    saveConfig();
  }

  /**
   * Constructor arguments are in the order selectable, banner, interstitial, video, which differs
   * from the order the fields are declared in. UNDEFINED is last and supports no type, so it is
   * only ever the fallback result.
   */
  public enum AdNetwork {
    ADMOB(false, true, true, true), UNITY(true, false, true, true), CHARTBOOST(true, false, true,
        true), LEADBOLT(false, true, true, true), IRONSOURCE(true, false, true,
        false), STARTAPP(true, true, true, false), APPLOVIN(false, true, true,
        false), INMOBI(false, true, true, false), VUNGLE(true, false, true,
        true), INHOUSE(false, false, true, false), UNDEFINED(false, false, false, false);

    private final boolean bannerSupported;
    private final boolean interstitialSupported;
    private final boolean videoSupported;
    private final boolean selectable;

    AdNetwork(boolean selectable, boolean bannerSupported, boolean interstitialSupported,
        boolean videoSupported) {
      this.selectable = selectable;
      this.bannerSupported = bannerSupported;
      this.interstitialSupported = interstitialSupported;
      this.videoSupported = videoSupported;
    }

    /**
     * Scans the ordinals after previousNetworkId first, then wraps to scan from 0 through
     * previousNetworkId inclusive, so the previous network is picked again only when it is the
     * sole match. Passing -1 scans the whole list once from the start, and UNDEFINED comes back
     * when nothing is selectable for the type.
     */
    public static AdNetwork findNextNetwork(int previousNetworkId, AdType type) {

      AdNetwork selectedAd = AdNetwork.UNDEFINED;

      //try looking for next network
      for (int i = previousNetworkId + 1; i < AdNetwork.values().length; i++) {
        AdNetwork network = AdNetwork.values()[i];
        if (network.selectable && network.supportsType(type)) {
          selectedAd = network;
          break;
        }
      }

      //start looking from the beginning of the list
      if (selectedAd == UNDEFINED) {
        for (int i = 0; i <= previousNetworkId; i++) {
          AdNetwork network = AdNetwork.values()[i];
          if (network.selectable && network.supportsType(type)) {
            selectedAd = network;
            break;
          }
        }
      }

      return selectedAd;
    }

    public boolean getSelectable() {
      return selectable;
    }

    /**
     * A null type supports nothing.
     */
    private boolean supportsType(AdType type) {
      if (type == null) return false;
      switch (type) {
        case TYPE_BANNER:
          return bannerSupported;
        case TYPE_VIDEO:
          return videoSupported;
        case TYPE_INTERSTITIAL:
          return interstitialSupported;
        default:
          return false;
      }
    }

    public enum AdType {
      TYPE_BANNER, TYPE_INTERSTITIAL, TYPE_VIDEO
    }
  }

  public boolean isAdsEnabled() {
    return adsEnabled;
  }

  /**
   * Only changes the flag read by later initAds checks and initActivityAds calls; managers that
   * were already started are not touched here.
   */
  public void setAdsEnabled(boolean adsEnabled) {
    this.adsEnabled = adsEnabled;
  }

  /**
   * Moshi maps it to and from JSON by its field names, and each field holds an AdNetwork ordinal.
   */
  private static class AdConfig {

    /**
     * Ad network for showing banner ad
     */
    private int bannerIndex;

    /**
     * Ad network for showing interstitial ad
     */
    private int interstitialIndex;

    /**
     * Ad network for showing video ad
     */
    private int videoIndex;

    public int getBannerIndex() {
      return bannerIndex;
    }

    public int getInterstitialIndex() {
      return interstitialIndex;
    }

    public int getVideoIndex() {
      return videoIndex;
    }

    public void setBannerIndex(int bannerIndex) {
      this.bannerIndex = bannerIndex;
    }

    public void setInterstitialIndex(int interstitialIndex) {
      this.interstitialIndex = interstitialIndex;
    }

    public void setVideoIndex(int videoIndex) {
      this.videoIndex = videoIndex;
    }
  }
}
