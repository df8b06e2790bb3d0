/*
 * Places a rendered banner ad into a container view the caller supplies. bindTo looks up the ad
 * request by id on the placement, takes its provider's ad, renders it with the stored context if
 * needed, then sizes the ad view to 300x250 dp, centred with 32 dp top and bottom margins, and
 * adds it to the container. The boundToParent flag turns repeat bindTo calls into no-ops until
 * unbindFrom clears the container and resets it. updateContext changes the context used by later
 * renders.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.display.sdk.BannerPlacement;
import io.display.sdk.Placement;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;

public class BannerAdContainer {
    private Context context;
    private Placement placement;
    private String requestId;
    /**
     * Becomes true only after the ad view has actually been added to a container.
     */
    private boolean boundToParent;
    private View view;
    private AdUnit adUnit;

    public BannerAdContainer(final Context context, final BannerPlacement placement, final String requestId) {
        this.context = context;
        this.requestId = requestId;
        this.placement = placement;
        boundToParent = false;
    }

    public void bindTo(ViewGroup attachedTo) {
        if (!boundToParent) {
            try {
                loadAd(placement.getAdRequestById(requestId).getAdProvider().getAd());
            } catch (DioSdkException e) {
                Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
            }

            // loadAd nulls adUnit when rendering or fetching the view fails, so in that case
            // nothing is attached and the flag stays false.
            if (adUnit != null) {
                RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(adUnit.getDpToPx(300), adUnit.getDpToPx(250));
                adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adViewParams.topMargin = adUnit.getDpToPx(32);
                adViewParams.bottomMargin = adUnit.getDpToPx(32);

                view.setLayoutParams(adViewParams);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Replaces the container's own layout params: full width, height wrapping the 250
                // dp ad plus margins.
                attachedTo.setLayoutParams(params);

                // A view can have only one parent, so it is detached from any earlier container
                // first; otherwise addView would throw.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }

                attachedTo.addView(view);
                boundToParent = true;
            }
        }
    }

    public void unbindFrom(ViewGroup attachedTo) {
        if (attachedTo != null) {
            // Clears every child of the container, not just the ad view, and resets the flag even
            // when the container is null.
            attachedTo.removeAllViews();
        }
        this.boundToParent = false;
    }

    public boolean isBoundToParent() {
        return boundToParent;
    }

    public void updateContext(Context context) {
        this.context = context;
    }

    private void loadAd(final AdUnit inputAdUnit) throws DioSdkException {
        if (inputAdUnit != null) {
            if (!(inputAdUnit instanceof BannerAdInterface)) {
                throw new DioSdkException("trying to load a non-infeed ad as infeed");
            } else {
                adUnit = inputAdUnit;
                try {
                    // Rendering happens once per ad unit, so a rebind reuses the existing view.
                    if (!adUnit.hasBeenRendered()) {
                        adUnit.render(context);
                    }

                    view = ((BannerAdInterface) adUnit).getView();
                } catch (DioSdkInternalException e) {
                    adUnit = null;
                    Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
                } catch (AdViewException e) {
                    adUnit = null;
                    Log.e(this.getClass().getSimpleName(), "Player is not defined");
                }
            }
        }
    }

    /**
     * Builds an empty full-width, wrap-height RelativeLayout for callers to pass to bindTo.
     */
    public static RelativeLayout getAdView(final Context context) {
        RelativeLayout adFrameLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adFrameLayout.setLayoutParams(containerParams);
        return adFrameLayout;
    }
}
