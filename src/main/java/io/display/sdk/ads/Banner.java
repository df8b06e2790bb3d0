/*
 * Builds banner ads from an ad type string and implements the one banner kind, a VAST video
 * banner. VastBannerAd configures a muted, auto-starting, looping-style player, renders its
 * components into a weakly held context, and uses a viewability measurer to mark the impression
 * and to play or pause with visibility. Closing the banner animates its height and margins down to
 * zero, then stops tracking and playback.
 */
package io.display.sdk.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.components.ViewabilityMeasurer;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.ads.supers.VastAd;
import io.display.sdk.ads.tools.FileLoader;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Represents a banner ad
 *
 */

public class Banner {
     /**
      * Only the type "videoVast" yields an ad, tagged with the format "video"; any other type
      * returns null, which AdRequest skips.
      */
     static AdUnit createAd(String type, String requestId, JSONObject params, JSONObject offering) {
        AdUnit result = null;
        switch (type) {
            case "videoVast": {
                result = new VastBannerAd(requestId, params, offering);
                result.setFormat("video");
                break;
            }
        }
        return result;
    }

    static class VastBannerAd extends VastAd implements BannerAdInterface {
        boolean impressionSent = false;
        ViewabilityMeasurer viewabilityMeasurer;

        public VastBannerAd(String requestId, JSONObject params, JSONObject offering) {
            super(requestId, params, offering);
        }

        @Override
        protected void setVideoFeatures() {
            // Sound starts off, and the soundControl feature gives the viewer a way to turn it on.
            player.enableSound(false);
            player.setFeature("soundControl", true);
            player.setFeature("showTimer", true);
            player.setFeature("continuous", true);
            player.setFeature("adLabel", true);
            player.setFeature("autoStart", true);
            player.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    // When the video completes, the banner closes and collapses itself.
                    VastBannerAd.this.close();
                }
            });
        }

        @Override
        public void render(Context ctx) throws DioSdkInternalException {
            // The context is held weakly so the ad does not keep the host alive.
            context = new WeakReference<>(ctx);
            renderAdComponents();

            beenRendered = true;

            viewabilityMeasurer = new ViewabilityMeasurer(20L);
            viewabilityMeasurer.setOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                @Override
                public void onViewabilityChange(int percentage) {
                    // Strictly more than half must be visible; at exactly 50 percent the player is
                    // paused. Pausing and resuming are guarded by isPlaying so repeated callbacks
                    // do not toggle playback twice.
                    if (percentage > 50) {
                        if(!impressionSent) {
                            markImpressed();
                        }
                        if(!player.isPlaying()) {
                            player.resume();
                        }
                    } else {
                        if(player.isPlaying()) {
                            player.pause();
                        }
                    }
                }
            });
            viewabilityMeasurer.track(player.getView());
            playFromFile();
        }

        @Override
        public void close() {
            super.close();
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    final View view = getView();

                    // A zero height means there is nothing to collapse and would divide by zero in
                    // the margin scaling below, so the method returns before animating.
                    final int height = view.getLayoutParams().height;
                    if (height == 0) {
                        return;
                    }
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(height, 0);
                    // The view's layout params must be RelativeLayout.LayoutParams, otherwise this
                    // cast throws.
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getView().getLayoutParams();
                    final int topMargin = layoutParams.topMargin;
                    final int bottomMargin = layoutParams.bottomMargin;
                    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                            // Margins shrink in proportion to the height; for example with height
                            // 100, topMargin 20 and an animated value of 50, the top margin
                            // becomes 50 * 20 / 100 = 10.
                            layoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue() * topMargin / height;
                            layoutParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue() * bottomMargin / height;
                            view.requestLayout();
                        }
                    };

                    // The collapse runs over 400 milliseconds.
                    valueAnimator.setDuration(400).addUpdateListener(updateListener);
                    valueAnimator.start();
                    this.player.unregisterReceiver();
                }
                this.viewabilityMeasurer.stopTracking();
                this.player.stop();
            } catch(AdViewException e) {
                // getView throws AdViewException when no view exists; the error is logged and the
                // close ends there.
                Log.e(Ad.TAG, "Player is not defined.");
            }
        }

        @Override
        public void activityPaused() {
            // The player may not exist yet if the host pauses before rendering, hence the null
            // check.
            if(player != null)
            {
                player.pause();
            }
        }

        @Override
        public void activityResumed() {
            if(player != null)
            {
                player.resume();
            }
        }
    }
}
