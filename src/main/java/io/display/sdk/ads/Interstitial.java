/*
 * Builds interstitial ad units from a server ad description: createAd accepts only the videoVast
 * type and returns a VastInterstitialAd set to the video format. That class configures its player
 * for sound, timer, label and autostart, and turns player completion and clicks into the event
 * listener's completed and clicked callbacks. render plays the video, reports a failure to show
 * before rethrowing it, and only on success marks the ad rendered and impressed. close releases
 * the player's screen-off receiver and stops playback before the base close.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.ads.supers.VastAd;
import io.display.sdk.exceptions.DioSdkInternalException;

import org.json.JSONObject;

/**
 * Represents an interstitial ad, shown full screen by {@link io.display.sdk.DioActivity}
 */

public class Interstitial {
    /**
     * Only "videoVast" is recognised. Any other type yields null, which AdRequest skips.
     */
    static AdUnit createAd(String type, String requestId, JSONObject params, JSONObject offering) {
        if (!"videoVast".equals(type)) {
            return null;
        }
        AdUnit result = new VastInterstitialAd(requestId, params, offering);
        result.setFormat("video");
        return result;
    }

    static class VastInterstitialAd extends VastAd implements InterstitialAdInterface {
        public VastInterstitialAd(String requestId, JSONObject params, JSONObject offering) {
            super(requestId, params, offering);
        }

        @Override
        protected void setVideoFeatures() {
            // Interstitials play with sound as soon as the video is ready.
            player.enableSound(true);
            player.setFeature("soundControl", true);
            player.setFeature("showTimer", true);
            player.setFeature("adLabel", true);
            // With autoStart the player calls resume itself once the video is prepared, so render
            // does not start playback.
            player.setFeature("autoStart", true);
            player.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    if (eventListener != null) {
                        eventListener.onAdCompleted(VastInterstitialAd.this);
                    }
                }
            });
            // The click listener sits on the player's whole layout, so a click anywhere on the ad
            // counts.
            player.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (eventListener != null) {
                        eventListener.onClicked(VastInterstitialAd.this);
                    }
                }
            });
        }

        /**
         * Plays the player that showAd() built and reports the ad shown; a failure is reported as
         * failed to show.
         */
        @Override
        public void render(Context ctx) throws DioSdkInternalException {
            try {
                playFromFile();
            } catch (DioSdkInternalException e) {
                if (eventListener != null) {
                    eventListener.onFailedToShow(this);
                }
                // Rethrown so DioActivity logs it, frees the interstitial lock and finishes.
                throw e;
            }
            beenRendered = true;
            markImpressed();
        }

        @Override
        public void close() {
            // Unregistering here pairs with the registration made in play, so the receiver does
            // not outlive the ad.
            player.unregisterReceiver();
            player.stop();
            super.close();
        }
    }
}
