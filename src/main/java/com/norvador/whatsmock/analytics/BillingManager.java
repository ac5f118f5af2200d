/*
 * Turns purchase responses delivered as Handler messages into the no-ads and pro flags stored by
 * AppPreferences, and reports each outcome to a single listener. A message's what field is used as
 * the product id, and its data Bundle carries a RESPONSE_CODE. The manager is a lazily created
 * singleton. The Context parameters on its setters are passed in but not used, because
 * AppPreferences works through the prefs it got from initPrefs. Licence state is read and written
 * through the same preferences.
 */
package com.norvador.whatsmock.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BillingManager {
    /**
     * Receives the next response and is cleared at the end of handleResponse, so each listener
     * hears one outcome; the null-data path returns before that line.
     */
    private BillingListener listener;
    private static BillingManager instance;
    private Context context;

    private BillingManager() {
        new ResponseHandler();
    }

    public void setNoAdsUnlocked(Context context, boolean value) {
        AppPreferences.getInstance().setNoAdsUnlocked(value);
    }

    public void setProUnlocked(Context context, boolean value) {
        AppPreferences.getInstance().setProUnlocked(value);
    }

    // Product id 1 maps to the no-ads flag, product id 2 to the pro flag
    private void handleResponse(Bundle data, int productId) {

        if (data == null) {
            if (listener != null)
                listener.onError("Data is null...");
            return;
        }

        // Code 7 is handled as already owned: it always sets no-ads, switches ads off in
        // AdMediationManager, also sets pro for product 2, then calls onAlreadyOwned. For example,
        // product 1 with code 7 sets no-ads to true and leaves pro as it was.
        if (data.getInt("RESPONSE_CODE", 0) == 7) {
            setNoAdsUnlocked(context, true);
            AdMediationManager.getInstance().setAdsEnabled(false);
            if (productId == 2)
                setProUnlocked(context, true);
            if (listener != null)
                listener.onAlreadyOwned(productId);
        } else {
            // A Bundle with no RESPONSE_CODE reads as 0 in the check above, which is not 7, and as
            // -1 here, so it ends in onError("Unlock failed...").
            if (data.getInt("RESPONSE_CODE", -1) == 0) {
                if (productId == 1)
                    setNoAdsUnlocked(context, false);
                else if (productId == 2)
                    setProUnlocked(context, false);
                if (listener != null)
                    listener.onResponse(data, productId);
            } else {
                if (listener != null)
                    listener.onError("Unlock failed...");
            }
        }
        listener = null;
    }


    public interface BillingListener {
        void onResponse(Bundle data, int productId);

        void onAlreadyOwned(int productId);

        void onError(String msg);
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * The context argument is not used; the answer comes only from the stored LICENCE_VERIFIED
     * flag, which defaults to false.
     */
    public boolean isLicensed(Context contextX) {
        return AppPreferences.getInstance().isLicenceVerified();
    }

    public void setLicenceVerified(Context context, boolean value) {
        AppPreferences.getInstance().setLicenceVerified(value);
    }

    /**
     * Forwards each message's data and what field to handleResponse, which then runs on the thread
     * that owns this Handler's Looper.
     */
    private class ResponseHandler extends Handler {

        ResponseHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            handleResponse(data, msg.what);
        }
    }
}
