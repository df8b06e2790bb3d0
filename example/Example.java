/*
 * Drives the adapters end to end under Robolectric: it starts the ad server from the inventory
 * file, points ServiceClient at it through the system property, installs the manifest meta-data
 * the adapters read, and sets a foreground activity before any adapter starts. It then initializes
 * three adapters, records consent, shows both interstitials and requests, binds, hides and unbinds
 * a banner. For the full-screen ad it clicks the video, completes it and presses Close. Server
 * answers are posted to the main looper, which Robolectric advances only when idled, so the static
 * run helper must follow every asynchronous step or no callback would fire.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import adserver.AdServer;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonDisplayio;
import com.sysafen.thirdparty.interstitial.InterstitialAmazon;
import com.sysafen.thirdparty.interstitial.InterstitialDisplayio;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.BannerPlacement;
import io.display.sdk.Controller;
import io.display.sdk.ServiceClient;
import io.display.sdk.ads.Ad;
import io.display.sdk.ads.BannerAdContainer;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the host app's part for the adapters, on Robolectric as the Android host, against
 * the ad server stand-in with the example inventory, and prints what the adapters report.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(new File("stubs/adserver/inventory.json"), System.out);
        // ServiceClient reads this property at each post, so it has to be set before the first
        // adapter sends anything.
        System.setProperty(ServiceClient.BASE_URL_PROPERTY, server.getUrl());
        Bundle metaData = new Bundle();
        metaData.putString("fgl.displayio.app_id", "demo-app");
        metaData.putString("fgl.displayio.interstitials_enable", "true");
        metaData.putString("fgl.displayio.interstitial.placement_id", "interstitial-main");
        metaData.putString("fgl.amazon.ads.appkey", "demo-key");
        // Enhance.getStringMetadata reads applicationInfo.metaData through the package manager, so
        // writing the shadow's package info makes these keys visible; "true" is what
        // getBooleanMetadata parses as enabled.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before initializeSdk: Enhance takes the application from this activity, and
        // reading meta-data without it would dereference a null application.
        Enhance.setForegroundActivity(activity);
        // The listener is static, so this one lambda receives the events of every interstitial
        // adapter.
        InterstitialAdSdk.setListener((adapter, event) -> System.out.println("event: " + adapter.getSdkName() + " interstitial " + event));

        CommonDisplayio common = new CommonDisplayio();
        common.setRewardedListener(new SdkInitListener() {
            public void onInit() { System.out.println("Display SDK init: success"); }
            public void onInitError(String message) { System.out.println("Display SDK init: error " + message); }
        });
        InterstitialDisplayio display = new InterstitialDisplayio();
        InterstitialAmazon amazon = new InterstitialAmazon();
        // Each adapter is started once, as CommonSdk.initializeSdk expects.
        for (CommonSdk sdk : new CommonSdk[] {common, display, amazon}) {
            sdk.initializeSdk();
        }
        System.out.println("Amazon SDK version: " + amazon.getSdkVersion());
        // Consent is recorded on the common adapter only; the loop below prints what the two
        // interstitial adapters report for themselves.
        common.setDataConsent(DataConsent.Status.OptedIn, DataConsent.Type.API);
        for (CommonSdk sdk : new CommonSdk[] {display, amazon}) {
            System.out.println("consent " + sdk.getSdkName() + ": requires " + sdk.requiresDataConsent()
                    + ", auto-confirms opt-in " + sdk.autoConfirmDataConsentOptIn() + ", recommended "
                    + sdk.getRecommendedDataConsentType() + ", status " + sdk.getDataConsentStatus()
                    + ", given " + sdk.getDataConsentGivenType());
        }
        // With a null condition the loop runs the full 2000 ms, giving the network threads time to
        // answer.
        run(2000, null);

        System.out.println("show Display interstitial: " + display.showInterstitialAd());
        // Robolectric records the started intent instead of launching it, so the activity is built
        // here from its class name with that intent, letting onCreate read its extras.
        Intent shown = shadowOf(app).getNextStartedActivity();
        Activity dio = Robolectric.buildActivity(Class.forName(shown.getComponent().getClassName()).asSubclass(Activity.class), shown).setup().get();
        // Child 0 of the content view is the FrameLayout DioActivity sets; inside it, child 0 is
        // the ad's player layout and child 1 the Close button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) dio.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup video = (ViewGroup) screen.getChildAt(0);
        video.performClick();
        // Robolectric plays no media, so completion is fired by hand through the listener
        // VideoPlayer installed on the VideoView.
        shadowOf((VideoView) video.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        // Close frees the interstitial lock and finishes the activity, so the next show can obtain
        // the lock.
        screen.getChildAt(1).performClick();
        System.out.println("show Amazon interstitial: " + amazon.showInterstitialAd());
        run(2000, null);

        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout adView = BannerAdContainer.getAdView(activity);
        root.addView(adView);
        activity.setContentView(root);
        // Throws DioSdkException if init did not list "banner-main", and the cast fails unless the
        // server typed it "banner".
        BannerPlacement placement = (BannerPlacement) Controller.getInstance().getPlacement("banner-main");
        // newAdRequest registers the request in the placement, so its id can later find it again.
        AdRequest request = placement.newAdRequest();
        request.setYearOfBirth(1990);
        request.setGender(AdRequest.FEMALE);
        request.setKeywords(Arrays.asList("sports", "music"));
        BannerAdContainer container = new BannerAdContainer(activity, placement, request.getId());
        request.setAdRequestListener(new AdRequestListener() {
            public void onAdReceived(AdProvider provider) {
                provider.setAdLoadListener(new AdLoadListener() {
                    public void onLoaded(Ad ad) {
                        container.bindTo(adView);
                        System.out.println("banner bound: " + container.isBoundToParent() + ", views in the layout: " + adView.getChildCount());
                    }
                    public void onFailedToLoad() { System.out.println("banner failed to load"); }
                });
                try {
                    provider.loadAd();
                } catch (Exception e) {
                    System.out.println("banner: " + e);
                }
            }
            public void onNoAds() { System.out.println("banner: no ads"); }
        });
        request.requestAd();
        // Stops early once the banner's view has been added to the layout, at most 2000 ms.
        run(2000, () -> adView.getChildCount() > 0);
        // The code expects the banner's first child to be a layout holding its VideoView first.
        VideoView bannerVideo = (VideoView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        run(200, null);
        System.out.println("banner visible, playing: " + bannerVideo.isPlaying());
        adView.setVisibility(View.INVISIBLE);
        run(200, null);
        System.out.println("banner hidden, playing: " + bannerVideo.isPlaying());
        container.unbindFrom(adView);
        System.out.println("banner unbound, views in the layout: " + adView.getChildCount());
        server.stop();
    }

    /** Lets the app's main looper and the network threads run, up to the time or until done. */
    private static void run(long millis, BooleanSupplier done) throws InterruptedException {
        // Each 10 ms step sleeps in real time so network threads progress, then advances the main
        // looper by the same 10 ms to run posted answers and delayed runnables; 2000 ms gives at
        // most 200 steps, and a condition already true at entry runs none.
        for (long t = 0; t < millis && (done == null || !done.getAsBoolean()); t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
