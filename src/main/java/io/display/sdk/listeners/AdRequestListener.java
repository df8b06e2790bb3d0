package io.display.sdk.listeners;

import io.display.sdk.AdProvider;

/**
 * Receives the result of {@link io.display.sdk.AdRequest#requestAd()}.
 */
public interface AdRequestListener {
    void onAdReceived(AdProvider adProvider);

    void onNoAds();
}
