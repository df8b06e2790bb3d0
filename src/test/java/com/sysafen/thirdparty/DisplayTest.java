/*
 * Covers the SDK's start-up through the shared common adapter. It checks how the init result
 * reaches listeners and that being configured needs both an app id and an enabled ad type. It
 * checks that every load failure ends unavailable and that targeting values appear in the request
 * the server logs. It also checks that an unknown placement is answered with no ads at once, and
 * that data consent is shared by the interstitial adapter but kept separately, with change
 * callbacks, by the other adapter.
 */
package com.sysafen.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.enhance.core.DataConsent;

import com.sysafen.thirdparty.common.CommonDisplayio;
import com.sysafen.thirdparty.interstitial.InterstitialAmazon;
import com.sysafen.thirdparty.interstitial.InterstitialDisplayio;

import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.listeners.SdkInitListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Display SDK start, interstitial load, request targeting, and data consent. */
public class DisplayTest extends AdTest {
    private final List<String> results = new ArrayList<>();

    /**
     * Sets the meta-data, registers a recorder as the listener and starts the common adapter; it
     * does not wait, so callers use run() afterwards.
     */
    private CommonDisplayio startCommon(String... metaData) throws InterruptedException {
        metaData(metaData);
        CommonDisplayio common = new CommonDisplayio();
        common.setRewardedListener(new SdkInitListener() {
            public void onInit() { results.add("init"); }
            public void onInitError(String message) { results.add(message); }
        });
        common.initializeSdk();
        return common;
    }

    @Test
    public void initResultReachesEveryRegisteredListener() throws Exception {
        startCommon("fgl.displayio.app_id", "demo-app", "fgl.displayio.interstitials_enable", "true",
                "fgl.displayio.interstitial.placement_id", "interstitial-main");
        InterstitialDisplayio display = new InterstitialDisplayio();
        display.initializeSdk();
        run(() -> events.contains("displayio Ready"));
        // The registered listener hears the init result exactly once.
        assertEquals(Arrays.asList("init"), results);
        // The first ad has no media file, so the chain goes on to the second.
        assertEquals(Arrays.asList("displayio Loading", "displayio Ready"), events);
    }

    @Test
    public void unknownAppGetsTheErrorAndNoAppIdOrTypeIsNotConfigured() throws Exception {
        CommonDisplayio unknown = startCommon("fgl.displayio.app_id", "other-app", "fgl.displayio.rewarded_enable", "true");
        run(() -> !results.isEmpty());
        // An app id and an enabled type are enough for isConfigured(); the server's rejection
        // arrives only through the listener, as its message.
        assertTrue(unknown.isConfigured());
        assertEquals(Arrays.asList("unknown app other-app"), results);

        // Resets the shared instance, lock, events and activity, as a new test would.
        setUpHost();
        assertFalse(startCommon("fgl.displayio.interstitials_enable", "true").isConfigured());
        setUpHost();
        assertFalse(startCommon("fgl.displayio.app_id", "demo-app").isConfigured());
    }

    @Test
    public void loadEndsUnavailableWithNoAdsOrEveryUnitFailing() throws Exception {
        // Each placement must end in Loading and then Unavailable, whatever way its load fails on
        // the server.
        for (String placement : Arrays.asList("interstitial-empty", "interstitial-broken", "interstitial-no-ads-list",
                "no-such-placement")) {
            setUpHost();
            startDisplay("demo-app", placement);
            assertEquals(placement, Arrays.asList("displayio Loading", "displayio Unavailable"), events);
        }
    }

    @Test
    public void targetingReachesTheAdServer() throws Exception {
        startDisplay("demo-app", "interstitial-main");
        AdRequest request = Controller.getInstance().getPlacement("banner-main").newAdRequest();
        request.setYearOfBirth(1985);
        request.setGender(AdRequest.MALE);
        request.setKeywords(Arrays.asList("news", "games"));
        load(request, ad -> { });
        run(() -> events.contains("ads"));
        // Matches the exact JSON the server logged: the year as a number, gender as M and keywords
        // in the given order.
        assertTrue(serverLog.toString().contains(
                "\"placementId\":\"banner-main\",\"params\":{\"yob\":1985,\"gender\":\"M\",\"keywords\":[\"news\",\"games\"]}"));
    }

    @Test
    public void unknownPlacementGetsNoAds() throws Exception {
        startDisplay("demo-app", "interstitial-main");
        events.clear();
        AdRequest request = new AdRequest("no-such-placement");
        load(request, ad -> { });
        // Asserted without run(), because the no-ads answer for an unknown placement arrives
        // during requestAd().
        assertEquals(Arrays.asList("no ads"), events);
        // No provider is kept after a no-ads answer.
        assertNull(request.getAdProvider());
    }

    @Test
    public void consentAnswersAndStatusChanges() throws Exception {
        List<String> changes = new ArrayList<>();
        InterstitialDisplayio display = startDisplay("demo-app", "interstitial-main");
        InterstitialAmazon amazon = new InterstitialAmazon() {
            @Override
            protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
                changes.add(oldStatus + ">" + newStatus);
            }
        };
        // Consent set on the common instance is what the interstitial adapter then reports.
        CommonDisplayio.getInstance().setDataConsent(DataConsent.Status.OptedIn, DataConsent.Type.API);
        assertEquals(DataConsent.Status.OptedIn, display.getDataConsentStatus());
        assertEquals(DataConsent.Type.API, display.getDataConsentGivenType());
        assertEquals(DataConsent.Type.API, display.getRecommendedDataConsentType());
        assertFalse(display.requiresDataConsent());
        assertTrue(display.autoConfirmDataConsentOptIn());

        // This adapter keeps its own consent, which starts as Unknown.
        assertFalse(amazon.requiresDataConsent());
        assertFalse(amazon.autoConfirmDataConsentOptIn());
        assertEquals(DataConsent.Status.Unknown, amazon.getDataConsentStatus());
        amazon.setDataConsent(DataConsent.Status.OptedOut, DataConsent.Type.API);
        // The same status with another type triggers no callback; only status transitions are
        // reported.
        amazon.setDataConsent(DataConsent.Status.OptedOut, DataConsent.Type.None);
        amazon.setDataConsent(DataConsent.Status.OptedIn, DataConsent.Type.API);
        assertEquals(Arrays.asList("Unknown>OptedOut", "OptedOut>OptedIn"), changes);
    }
}
