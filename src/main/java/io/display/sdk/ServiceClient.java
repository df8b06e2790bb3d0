/*
 * Sends each request as a JSON POST to the base URL plus a path on a new thread, and delivers one
 * callback on the main looper: success, server error or transport and parse error. The base URL is
 * read at each post, so the property can change between calls. getPlacements and requestAds only
 * build the body; requestAds throws a JSON building failure to its caller, while every other
 * failure goes to the listener.
 */
package io.display.sdk;

import android.os.Handler;
import android.os.Looper;

import io.display.sdk.ads.tools.FileLoader;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.ServiceResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks JSON over HTTP to the ad server at {@link BuildConfig#BASE_URL}, or at the address that the
 * system property {@value #BASE_URL_PROPERTY} gives. Calls run off the main thread and answer on it.
 */
public class ServiceClient {
    public static final String BASE_URL_PROPERTY = "io.display.sdk.base_url";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void getPlacements(String appId, ServiceResponseListener listener) {
        // The body is a single field, for example {"appId":"demo-app"}.
        post("placements", new JSONObject(Collections.singletonMap("appId", appId)), listener);
    }

    public void requestAds(String appId, String placementId, JSONObject params, ServiceResponseListener listener) throws DioSdkInternalException {
        try {
            post("ads", new JSONObject().put("appId", appId).put("placementId", placementId).put("params", params), listener);
        } catch (JSONException e) {
            throw new DioSdkInternalException("bad ad request: " + e.getMessage());
        }
    }

    /**
     * An answer with an HTTP error status goes to onErrorResponse with its "error" message, a
     * failure to reach the server or to read its answer to onError.
     */
    private void post(final String path, final JSONObject body, final ServiceResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                String error = null;
                boolean serverError = false;
                try {
                    String baseUrl = System.getProperty(BASE_URL_PROPERTY, BuildConfig.BASE_URL);
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // A status of 400 or more, such as 404, is read from the error stream; 200 is
                    // read from the normal stream.
                    serverError = connection.getResponseCode() >= 400;
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    FileLoader.copy(serverError ? connection.getErrorStream() : connection.getInputStream(), answer);
                    data = new JSONObject(answer.toString("UTF-8"));
                    // A 500 answer of {"error":"x"} gives "x"; one without the key gives "HTTP
                    // 500".
                    error = serverError ? data.optString("error", "HTTP " + connection.getResponseCode()) : null;
                } catch (IOException | JSONException e) {
                    // Reset so that an error body that fails to parse goes to onError rather than
                    // onErrorResponse.
                    serverError = false;
                    error = e.toString();
                }
                // Copied to finals so the main-thread runnable can capture them.
                final JSONObject response = data;
                final String message = error;
                final boolean fromServer = serverError;
                // Posting to the main looper means listeners may touch views; under Robolectric
                // they run only when that looper is idled.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onSuccessResponse(response);
                        } else if (fromServer) {
                            listener.onErrorResponse(message, response);
                        } else {
                            listener.onError(message, response);
                        }
                    }
                });
            }
        }).start();
    }
}
