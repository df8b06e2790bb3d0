/*
 * Base type for every ad, holding its flags, ids, JSON data and listener, and driving the show
 * flow for interstitials. showAd checks the request, the impression state, the load state and the
 * interstitial type, then takes the controller's interstitial lock. It then builds the ad view and
 * launches a full-screen activity that receives the placement, request and ad ids. Subclasses must
 * supply preload and createAdView, and may override getActivityType to pick the translucent host
 * activity.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioTranslucentActivity;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdEventListener;

import org.json.JSONObject;

/**
 * Represents a core ad structure, holds necessary fields for an ad
 */

public abstract class Ad {
    public static final String TAG = "io.display.sdk.ads";
    public static final String ACTIVITY_TYPE_TRANSLUCENT = "translucent";
    public static final String ACTIVITY_TYPE_NORMAL = "normal";
    protected boolean isBanner;
    protected boolean isInterstitial;
    protected boolean isNative;
    protected boolean isRewardedVideo;
    /**
     * Reported by isLoaded, which showAd checks before starting the activity.
     */
    protected boolean loaded = false;

    protected String format;
    protected String placementId;
    protected String requestId;
    protected String id;
    protected JSONObject params;
    /**
     * Once true, showAd refuses to show this ad again.
     */
    protected boolean impressed = false;
    protected boolean beenRendered;
    protected JSONObject data;
    protected AdEventListener eventListener;
    protected JSONObject offering;

    public void setEventListener(AdEventListener listener) {
        eventListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasBeenRendered()
    {
        return beenRendered;
    }

    /**
     * Shows an ad from the ads that has been previously fetched through {@link io.display.sdk.AdProvider#loadAd()}
     * If the process passes without any problems, an activity will be activated over the current
     * activity and ad will start rendering.
     */
    public void showAd(Context context)
    {
        try {
            // The lookup result is unused; it only confirms that the placement and request are
            // still known, and a DioSdkException here aborts the show.
            Controller.getInstance().getPlacement(placementId).getAdRequestById(requestId);
        } catch (DioSdkException e) {
            Controller.getInstance().logMessage(e.getLocalizedMessage(), 2, TAG);
            return;
        }

        if (impressed) {
            Controller.getInstance().logMessage("trying to call showAd() on an Ad that was already shown.", 2, Ad.TAG);
            return;
        }

        if (!isLoaded()) {
            Controller.getInstance().logMessage("trying to call showAd() before preloading an ad. Call loadAd() method first.", 2, Ad.TAG);
            return;
        }

        if (!(this instanceof InterstitialAdInterface)) {
            Controller.getInstance().logMessage("trying to call show() on a non-interstitial ad placement", 2, Ad.TAG);
            return;
        }

        // Only one interstitial may hold the lock at a time; a second showAd while it is held is
        // logged and ignored.
        boolean hasLock = Controller.getInstance().obtainInterstitialLock();

        if (!hasLock) {
            Controller.getInstance().logMessage("Adlock occupied ignoring showAd()", 0, Ad.TAG);
            return;
        }
        try {
            // The view is built against the application context, so it does not depend on the
            // calling activity's lifetime.
            createAdView(context.getApplicationContext());
            Intent intent;

            // Any activity type other than translucent, including an unknown value, falls through
            // to the normal DioActivity.
            switch (getActivityType()) {
                case ACTIVITY_TYPE_TRANSLUCENT:
                    intent = new Intent(context, DioTranslucentActivity.class);
                    break;
                case ACTIVITY_TYPE_NORMAL:
                default:
                    intent = new Intent(context, DioActivity.class);
            }
            intent.putExtra("placementId", placementId);
            intent.putExtra("requestId", requestId);
            intent.putExtra("ad", id);
            // The cmd extra is a string command for the started activity to act on.
            intent.putExtra("cmd", "renderAdComponents");

            // Starting an activity from a non-activity Context requires FLAG_ACTIVITY_NEW_TASK on
            // Android.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (AdViewException e) {
            e.printStackTrace();
            // The lock is released only when building the view fails; on success it stays held
            // after the activity starts.
            Controller.getInstance().freeInterstitialLock();
            String stackTrace = Log.getStackTraceString(e);
            Controller.getInstance().logError("failed to show ad: " + e.toString(), stackTrace);
        }
    }

    public boolean isInterstitial() {
        return isInterstitial;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public boolean isNative() {
        return isNative;
    }

    public boolean isRewardedVideo() {
        return isRewardedVideo;
    }

    public String getPlacementId() {
        return placementId;
    }

    protected abstract void preload() throws DioSdkInternalException;
    protected abstract void createAdView(Context context) throws AdViewException;
    public String getActivityType() {
        return ACTIVITY_TYPE_NORMAL;
    }
}
