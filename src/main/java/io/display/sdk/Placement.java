package io.display.sdk;

import io.display.sdk.exceptions.DioSdkException;

import java.util.HashMap;

/**
 * A place in the app where ads are shown. It keeps each request made for it, so that an ad can be
 * found again from its placement and request ids.
 */
public class Placement {
    private final String id;
    private final HashMap<String, AdRequest> adRequests = new HashMap<String, AdRequest>();

    public Placement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public AdRequest newAdRequest() {
        AdRequest adRequest = new AdRequest(id);
        adRequests.put(adRequest.getId(), adRequest);
        return adRequest;
    }

    public AdRequest getAdRequestById(String requestId) throws DioSdkException {
        AdRequest adRequest = adRequests.get(requestId);
        if (adRequest == null) {
            throw new DioSdkException("no ad request " + requestId + " in placement " + id);
        }
        return adRequest;
    }
}
