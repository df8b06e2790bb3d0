/*
 * Exercises the interstitial path through DioActivity: the adapter's show starts an intent, and
 * the tests launch it under Robolectric and act on its content view. They check the event order
 * from show through click, completion, close and reload. They check that the Controller's lock
 * allows one interstitial on screen at a time and that showing with nothing loaded fails. They
 * also check that an intent naming a request id the SDK does not hold finishes at once and
 * releases the lock.
 */
package com.sysafen.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sysafen.thirdparty.interstitial.InterstitialDisplayio;

import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.ads.Ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Showing a Display interstitial through DioActivity. */
public class DisplayShowTest extends AdTest {
    private DioActivity launch(Intent intent) {
        return Robolectric.buildActivity(DioActivity.class, intent).setup().get();
    }

    private ViewGroup screen(DioActivity dio) {
        // The activity's content child holds the ad view at index 0 and, after completion, a
        // control at index 1 that finishes the activity when clicked.
        return (ViewGroup) ((ViewGroup) dio.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showsClicksCompletesClosesAndLoadsTheNext() throws Exception {
        InterstitialDisplayio display = startDisplay("demo-app", "interstitial-main");
        // Cleared so that the list starts with the show's own events.
        events.clear();
        assertTrue(display.showInterstitialAd());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("blue-video", intent.getStringExtra("ad"));
        DioActivity dio = launch(intent);
        ViewGroup video = (ViewGroup) screen(dio).getChildAt(0);
        assertTrue(((VideoView) video.getChildAt(0)).isPlaying());
        video.performClick();
        // The adapter reports Unavailable right after Showing, before any click.
        assertEquals(Arrays.asList("displayio Showing", "displayio Unavailable", "displayio Clicked"), events);

        shadowOf((VideoView) video.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        screen(dio).getChildAt(1).performClick();
        assertTrue(dio.isFinishing());
        // Closing starts a new load, whose Ready arrives only after the network threads have run.
        run(() -> events.contains("displayio Ready"));
        assertEquals(Arrays.asList("displayio Showing", "displayio Unavailable", "displayio Clicked",
                "displayio Completed", "displayio Loading", "displayio Ready"), events);
    }

    @Test
    public void oneInterstitialAtATime() throws Exception {
        InterstitialDisplayio display = startDisplay("demo-app", "interstitial-main");
        List<Ad> loaded = new ArrayList<>();
        AdRequest request = Controller.getInstance().getPlacement("interstitial-main").newAdRequest();
        load(request, loaded::add);
        run(() -> !loaded.isEmpty());

        display.showInterstitialAd();
        DioActivity dio = launch(shadowOf(app).getNextStartedActivity());
        // The open DioActivity holds the lock, so this second show starts no activity.
        loaded.get(0).showAd(activity);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The back press releases the lock, so the same ad can then start an activity.
        dio.onBackPressed();
        loaded.get(0).showAd(activity);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showWithNothingLoadedFailsToShow() throws Exception {
        InterstitialDisplayio display = startDisplay("demo-app", "interstitial-empty");
        assertFalse(display.showInterstitialAd());
        assertEquals("displayio FailedToShow", events.get(events.size() - 1));
    }

    @Test
    public void unknownAdFinishesAndFreesTheLock() throws Exception {
        startDisplay("demo-app", "interstitial-main");
        // The lock is taken first so that the later check proves the activity released it.
        assertTrue(Controller.getInstance().obtainInterstitialLock());
        Intent intent = new Intent(app, DioActivity.class).putExtra("placementId", "interstitial-main")
                .putExtra("requestId", "none").putExtra("ad", "blue-video").putExtra("cmd", "renderAdComponents");
        assertTrue(launch(intent).isFinishing());
        assertTrue(Controller.getInstance().obtainInterstitialLock());
    }
}
