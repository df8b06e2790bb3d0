package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.exceptions.AdViewException;

/**
 * An ad shown full screen by {@link io.display.sdk.DioActivity}, which passes its lifecycle and
 * its close on.
 */
public interface InterstitialAdInterface {
    View getView() throws AdViewException;

    void activityPaused();

    void activityResumed();

    void close();
}
