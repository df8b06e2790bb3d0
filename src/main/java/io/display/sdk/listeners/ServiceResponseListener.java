package io.display.sdk.listeners;

import org.json.JSONObject;

/**
 * Receives the ad server's answer: its data, an error it reported, or a failure to reach it.
 */
public interface ServiceResponseListener {
    void onSuccessResponse(JSONObject response);

    void onErrorResponse(String message, JSONObject data);

    void onError(String message, JSONObject data);
}
