package io.display.sdk;

/**
 * A placement whose ads are shown in the app's layout through
 * {@link io.display.sdk.ads.BannerAdContainer}.
 */
public class BannerPlacement extends Placement {
    public BannerPlacement(String id) {
        super(id);
    }
}
