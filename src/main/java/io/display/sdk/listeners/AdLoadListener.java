package io.display.sdk.listeners;

import io.display.sdk.ads.Ad;

/**
 * Receives the result of {@link io.display.sdk.AdProvider#loadAd()}.
 */
public interface AdLoadListener {
    void onLoaded(Ad ad);

    void onFailedToLoad();
}
