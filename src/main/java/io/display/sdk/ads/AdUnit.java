package io.display.sdk.ads;

import android.content.Context;
import android.content.res.Resources;

import io.display.sdk.exceptions.DioSdkInternalException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An ad that the ad server sent for a request: one link of an {@link io.display.sdk.AdProvider}'s
 * chain. It marks itself loaded when its preload succeeds.
 */
public abstract class AdUnit extends Ad {
    protected final ArrayList<OnPreloadListener> preloadListeners = new ArrayList<OnPreloadListener>();

    public interface OnPreloadListener {
        void onLoaded();

        void onError();

        void onNoFill();
    }

    public AdUnit(String requestId, JSONObject params, JSONObject offering) {
        this.requestId = requestId;
        this.params = params;
        this.offering = offering;
        this.id = params.optString("id");
        addPreloadListener(new OnPreloadListener() {
            @Override
            public void onLoaded() {
                loaded = true;
            }

            @Override
            public void onError() {
            }

            @Override
            public void onNoFill() {
            }
        });
    }

    /**
     * Makes the ad class for the ad's kind ("banner" or "interstitial") and type, or returns null
     * for an ad it does not know.
     */
    public static AdUnit factory(String requestId, JSONObject ad, JSONObject offering) {
        String type = ad.optString("type");
        switch (ad.optString("kind")) {
            case "banner":
                return Banner.createAd(type, requestId, ad, offering);
            case "interstitial":
                return Interstitial.createAd(type, requestId, ad, offering);
            default:
                return null;
        }
    }

    public void addPreloadListener(OnPreloadListener listener) {
        preloadListeners.add(listener);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getId() {
        return id;
    }

    /**
     * The size in pixels of the given number of density-independent pixels.
     */
    public int getDpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public abstract void preload() throws DioSdkInternalException;

    public abstract void render(Context context) throws DioSdkInternalException;
}
