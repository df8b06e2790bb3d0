package io.display.sdk.listeners;

import io.display.sdk.ads.Ad;

/**
 * Receives what happens to an ad while and after it is shown.
 */
public interface AdEventListener {
    void onShown(Ad ad);

    void onFailedToShow(Ad ad);

    void onClicked(Ad ad);

    void onClosed(Ad ad);

    void onAdCompleted(Ad ad);
}
