package io.display.sdk.listeners;

/**
 * Receives the result of {@link io.display.sdk.Controller#init}.
 */
public interface SdkInitListener {
    void onInit();

    void onInitError(String message);
}
