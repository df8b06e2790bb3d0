/*
 * Checks the interstitial adapter configured by app-key meta-data. With a key and debug set, it
 * becomes ready, shows, completes and reloads. With an empty key it reports unavailable, and with
 * no key it emits no event at all.
 */
package com.sysafen.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysafen.thirdparty.interstitial.InterstitialAmazon;

import java.util.Arrays;

import org.junit.Test;

public class AmazonTest extends AdTest {
    @Test
    public void loadsShowsDismissesAndReloads() throws Exception {
        metaData("fgl.amazon.ads.appkey", "key", "fgl.amazon.ads.debug", "true");
        InterstitialAmazon amazon = new InterstitialAmazon();
        amazon.initializeSdk();
        run(() -> events.size() == 1);
        assertEquals(Arrays.asList("amazon Ready"), events);
        assertTrue(amazon.showInterstitialAd());
        run(() -> events.size() == 4);
        assertEquals(Arrays.asList("amazon Ready", "amazon Showing", "amazon Completed", "amazon Ready"), events);
        assertEquals("0.1.0", amazon.getSdkVersion());
    }

    @Test
    public void failedLoadIsUnavailableAndNoKeyIsNotConfigured() throws Exception {
        // The empty key yields Unavailable from the constructor alone, without initializeSdk().
        metaData("fgl.amazon.ads.appkey", "");
        InterstitialAmazon emptyKey = new InterstitialAmazon();
        run(() -> !events.isEmpty());
        assertEquals(Arrays.asList("amazon Unavailable"), events);
        assertFalse(emptyKey.showInterstitialAd());

        metaData();
        InterstitialAmazon noKey = new InterstitialAmazon();
        // Waits the full 3 s for a second event that must not arrive.
        run(() -> events.size() > 1);
        assertFalse(noKey.showInterstitialAd());
        assertEquals(1, events.size());
    }
}
