/*
 * Hosts a full-screen interstitial. onCreate finds the ad unit through the Controller's placement
 * and that placement's request, using the intent's placementId, requestId and ad extras, and
 * accepts it only if it is the interstitial with that id. With cmd renderAdComponents it renders
 * the ad and lays its view under a Close button; any lookup or render failure logs, frees the
 * interstitial lock and finishes. Close and Back share close(), which frees the lock, closes the
 * ad and finishes; pause and resume are forwarded to the ad while it is held.
 */
package io.display.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;

/**
 * Shows an interstitial full screen. {@link io.display.sdk.ads.Ad#showAd} starts it with the ids of
 * the ad; closing it, by its Close control or Back, frees the interstitial lock.
 */
public class DioActivity extends Activity {
    private InterstitialAdInterface ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String adId = intent.getStringExtra("ad");
        try {
            AdUnit adUnit = Controller.getInstance().getPlacement(intent.getStringExtra("placementId"))
                    .getAdRequestById(intent.getStringExtra("requestId")).getAdProvider().getAd();
            // The id check rejects a provider whose current ad is not the one this intent was
            // started for.
            if (adUnit == null || !adUnit.getId().equals(adId) || !(adUnit instanceof InterstitialAdInterface)) {
                throw new DioSdkException("no interstitial ad " + adId);
            }
            // Without this command the ad is still kept for lifecycle callbacks, but nothing is
            // laid out.
            if ("renderAdComponents".equals(intent.getStringExtra("cmd"))) {
                adUnit.render(this);
                FrameLayout layout = new FrameLayout(this);
                layout.addView(((InterstitialAdInterface) adUnit).getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Button close = new Button(this);
                close.setText("Close");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        close();
                    }
                });
                layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                setContentView(layout);
            }
            ad = (InterstitialAdInterface) adUnit;
        } catch (DioSdkException | DioSdkInternalException | AdViewException e) {
            Controller.getInstance().logError("failed to render ad " + adId + ": " + e.getMessage(), Log.getStackTraceString(e));
            // Releasing here lets a later interstitial obtain the lock even though this one never
            // showed.
            Controller.getInstance().freeInterstitialLock();
            finish();
        }
    }

    private void close() {
        if (ad != null) {
            Controller.getInstance().freeInterstitialLock();
            ad.close();
            // Clearing the ad makes a second close, such as Back after Close, do nothing, so the
            // lock is not freed twice.
            ad = null;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ad != null) {
            ad.activityPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null) {
            ad.activityResumed();
        }
    }
}
