package com.sysafen.thirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import adserver.AdServer;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonDisplayio;
import com.sysafen.thirdparty.interstitial.InterstitialDisplayio;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.ServiceClient;
import io.display.sdk.ads.Ad;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests: the ad server stand-in with the example inventory, the app's
 * meta-data, a foreground activity, and the adapters' events as "sdkId Event".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTest {
    protected static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static AdServer server;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<String> events = new ArrayList<>();
    protected Activity activity;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = new AdServer(new File("stubs/adserver/inventory.json"), new PrintStream(serverLog, true));
        }
        System.setProperty(ServiceClient.BASE_URL_PROPERTY, server.getUrl());
        // The shared instance is kept for the process; each test is a new app.
        Field instance = CommonDisplayio.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Controller.getInstance().freeInterstitialLock();
        events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Enhance.setForegroundActivity(activity);
        InterstitialAdSdk.setListener((adapter, event) -> events.add(adapter.getSdkId() + " " + event));
    }

    protected void metaData(String... keysAndValues) {
        Bundle metaData = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            metaData.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Starts the Display SDK for the app and an interstitial adapter on the placement. */
    protected InterstitialDisplayio startDisplay(String appId, String placementId) throws InterruptedException {
        metaData("fgl.displayio.app_id", appId, "fgl.displayio.interstitials_enable", "true",
                "fgl.displayio.interstitial.placement_id", placementId);
        new CommonDisplayio().initializeSdk();
        InterstitialDisplayio display = new InterstitialDisplayio();
        display.initializeSdk();
        run(() -> events.contains("displayio Ready") || events.contains("displayio Unavailable"));
        return display;
    }

    /** Requests an ad and loads it as an app does; "ads", "no ads" and "failed" go to the events. */
    protected void load(AdRequest request, Consumer<Ad> onLoaded) {
        request.setAdRequestListener(new AdRequestListener() {
            public void onAdReceived(AdProvider adProvider) {
                events.add("ads");
                adProvider.setAdLoadListener(new AdLoadListener() {
                    public void onLoaded(Ad ad) { onLoaded.accept(ad); }
                    public void onFailedToLoad() { events.add("failed"); }
                });
                try {
                    adProvider.loadAd();
                } catch (DioSdkException e) {
                    throw new AssertionError(e);
                }
            }
            public void onNoAds() { events.add("no ads"); }
        });
        request.requestAd();
    }

    /** Runs the main looper and lets the network threads work, until done or 3 s. */
    protected static void run(BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 300 && !done.getAsBoolean(); t++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
