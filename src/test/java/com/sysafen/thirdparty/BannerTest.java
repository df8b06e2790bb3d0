/*
 * Puts a banner placement into the app's layout. bind() starts the SDK, requests an ad on the
 * placement and binds a BannerAdContainer to a layout child once the ad loads. The tests check
 * that the video follows the container's visibility, collapses to zero height on completion and
 * unbinds cleanly. They also check that a placement serving another kind of ad binds nothing.
 */
package com.sysafen.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import io.display.sdk.AdRequest;
import io.display.sdk.BannerPlacement;
import io.display.sdk.Controller;
import io.display.sdk.ads.BannerAdContainer;

import org.junit.Test;

/** A banner bound into the app's layout through BannerAdContainer. */
public class BannerTest extends AdTest {
    private RelativeLayout adView;

    private BannerAdContainer bind(String placementId) throws Exception {
        // Starts the SDK with the interstitial placement; the banner placement is then looked up
        // through the same Controller.
        startDisplay("demo-app", "interstitial-main");
        RelativeLayout root = new RelativeLayout(activity);
        adView = BannerAdContainer.getAdView(activity);
        root.addView(adView);
        activity.setContentView(root);
        BannerPlacement placement = (BannerPlacement) Controller.getInstance().getPlacement(placementId);
        AdRequest request = placement.newAdRequest();
        BannerAdContainer container = new BannerAdContainer(activity, placement, request.getId());
        load(request, ad -> {
            container.bindTo(adView);
            events.add("bound");
        });
        // Waits up to 3 s for the load callback, and the test continues either way.
        run(() -> events.contains("bound"));
        return container;
    }

    @Test
    public void playsWhenVisiblePausesWhenHiddenCollapsesAtTheEndAndUnbinds() throws Exception {
        BannerAdContainer container = bind("banner-main");
        assertTrue(container.isBoundToParent());
        View banner = adView.getChildAt(0);
        // The banner's first child is the VideoView that plays the fetched file.
        VideoView video = (VideoView) ((ViewGroup) banner).getChildAt(0);
        run(video::isPlaying);
        assertTrue(video.isPlaying());
        // Hiding the parent is enough, because the banner inside it is then no longer shown.
        adView.setVisibility(View.INVISIBLE);
        run(() -> !video.isPlaying());
        assertFalse(video.isPlaying());
        adView.setVisibility(View.VISIBLE);
        run(video::isPlaying);
        assertTrue(video.isPlaying());

        // Triggers completion directly through the listener the shadow stored.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        run(() -> banner.getLayoutParams().height == 0);
        assertEquals(0, banner.getLayoutParams().height);
        assertFalse(video.isPlaying());
        container.unbindFrom(adView);
        assertEquals(0, adView.getChildCount());
        assertFalse(container.isBoundToParent());
    }

    @Test
    public void nonBannerAdIsRefused() throws Exception {
        BannerAdContainer container = bind("banner-wrong-kind");
        assertFalse(container.isBoundToParent());
        assertEquals(0, adView.getChildCount());
    }
}
