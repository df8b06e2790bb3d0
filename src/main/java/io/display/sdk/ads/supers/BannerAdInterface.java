package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.exceptions.AdViewException;

/**
 * An ad shown in the app's own layout by {@link io.display.sdk.ads.BannerAdContainer}.
 */
public interface BannerAdInterface {
    View getView() throws AdViewException;

    void activityPaused();

    void activityResumed();
}
