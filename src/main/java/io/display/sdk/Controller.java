package io.display.sdk;

import android.app.Activity;
import android.util.Log;

import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.SdkInitListener;
import io.display.sdk.listeners.ServiceResponseListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point. {@link #init} fetches the app's placements from the ad server; ads are then
 * requested through {@link #getPlacement(String)}.
 */
public class Controller {
    public static final String TAG = "io.display.sdk";

    private static Controller instance;

    private final HashMap<String, Placement> placements = new HashMap<String, Placement>();
    private final ServiceClient serviceClient = new ServiceClient();
    private String appId;
    private boolean interstitialLocked;

    public static synchronized Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    /**
     * Replaces the placements with those the ad server lists for the app, a "banner" type making a
     * {@link BannerPlacement}, then reports the one result to the listener on the main thread.
     */
    public void init(Activity activity, String appId, final SdkInitListener listener) {
        this.appId = appId;
        placements.clear();
        serviceClient.getPlacements(appId, new ServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONArray list = response.getJSONArray("placements");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject placement = list.getJSONObject(i);
                        String id = placement.getString("id");
                        placements.put(id, "banner".equals(placement.optString("type")) ? new BannerPlacement(id) : new Placement(id));
                    }
                    listener.onInit();
                } catch (JSONException e) {
                    listener.onInitError("bad placements answer: " + e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(String message, JSONObject data) {
                listener.onInitError(message);
            }

            @Override
            public void onError(String message, JSONObject data) {
                listener.onInitError(message);
            }
        });
    }

    public Placement getPlacement(String placementId) throws DioSdkException {
        Placement placement = placements.get(placementId);
        if (placement == null) {
            throw new DioSdkException("no placement " + placementId + " for app " + appId);
        }
        return placement;
    }

    public ServiceClient getServiceClient() {
        return serviceClient;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Only one interstitial is shown at a time: true when the caller now holds the lock.
     */
    public synchronized boolean obtainInterstitialLock() {
        if (interstitialLocked) {
            return false;
        }
        interstitialLocked = true;
        return true;
    }

    public synchronized void freeInterstitialLock() {
        interstitialLocked = false;
    }

    /**
     * Level 0 is debug, 1 info, 2 warning, 3 error.
     */
    public void logMessage(String message, int level, String tag) {
        Log.println(Log.DEBUG + level, tag, message);
    }

    public void logError(String message, String stackTrace) {
        Log.e(TAG, message + "\n" + stackTrace);
    }
}
