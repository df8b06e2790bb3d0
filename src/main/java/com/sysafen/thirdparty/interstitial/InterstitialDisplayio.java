/*
 * Shows Display.io interstitials for one placement, building on the shared CommonDisplayio.
 * initializeSdkImpl registers sdkInitListener with the shared instance when the placement id, the
 * enable flag and the shared configuration are all present. When the SDK reports init, the adapter
 * marks itself initialized and calls fetchAd. fetchAd walks the Placement, AdRequest, AdProvider
 * and Ad chain, and flags track a ready ad, a request in flight and an ad on screen, so only one
 * ad is loaded or shown at a time. Closing an ad or failing to show it triggers another fetch, and
 * consent queries go to the shared instance.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonDisplayio;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

public class InterstitialDisplayio extends InterstitialAdSdk
{

    /**
     * Becomes true only through initialize, after the SDK has reported a successful init.
     */
    private boolean m_initialized;
    /**
     * False while a load request is in flight; it starts true so the first fetchAd gets past that
     * check.
     */
    private boolean m_isStateKnown = true;
    /**
     * True from onLoaded until showInterstitialAd takes the ad.
     */
    private boolean m_isReady;
    /**
     * True from show until the ad closes or fails to show; fetchAd does nothing while it is set.
     */
    private boolean m_isShowing;
    private boolean m_isConfigured;

    private String placementId;
    /**
     * The ad handed to onLoaded; showInterstitialAd needs it non-null, and onClosed clears it.
     */
    private Ad loadedAd;

    private SdkInitListener sdkInitListener = new SdkInitListener() {
        @Override
        public void onInit() {
            logDebug("onInit");
            // initialize must run first because fetchAd returns early unless m_initialized is
            // already set.
            initialize();
            fetchAd();
        }

        @Override
        public void onInitError(String s) {
            // if we didn't get a valid initialization,
            // we can't fetch ads. Just be silent.
        }

    };

    @Override
    protected void initializeSdkImpl()
    {
        placementId = getStringMetadata("fgl.displayio.interstitial.placement_id");
        // CommonDisplayio.isConfigured is true only after its own initializeSdkImpl has started
        // the SDK, so the shared class has to be initialized before this adapter.
        if(placementId == null || !getBooleanMetadata("fgl.displayio.interstitials_enable") ||
                CommonDisplayio.getInstance() == null || !CommonDisplayio.getInstance().isConfigured()){
            logDebug("interstitials not configured");
        }else{
            try
            {
                logDebug("configured");
                // Replaces any interstitial listener already held by the shared instance.
                CommonDisplayio.getInstance().setInterstitialListener(sdkInitListener);
                m_isConfigured = true;
            }
            catch (Exception e)
            {
                logDebug("exception configuring Display.io: " + e.toString());
                e.printStackTrace();
            }
            catch (Error e)
            {
                logDebug("error configuring Display.io: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean requiresDataConsent() {
        return CommonDisplayio.getInstance().requiresDataConsent();
    }

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus) {
    }

    @Override
    public DataConsent.Status getDataConsentStatus() {
        return CommonDisplayio.getInstance().getDataConsentStatus();
    }

    @Override
    public DataConsent.Type getDataConsentGivenType() {
        return CommonDisplayio.getInstance().getDataConsentGivenType();
    }

    @Override
    public boolean autoConfirmDataConsentOptIn() {
        return true;
    }

    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return CommonDisplayio.getInstance().getRecommendedDataConsentType();
    }

    private void initialize() {
        try {
            // Sets the flag only once and only when configured; a later init callback changes
            // nothing.
            if(m_isConfigured && !m_initialized){
                m_initialized = true;
            }
        }
        catch (Exception e)
        {
            logError("exception initializing Display.io: " + e.toString(), e);
        }
        catch (Error e)
        {
            logError("error initializing Display.io: " + e.toString(), e);
        }
    }

    private void fetchAd() {
        // The guards run in order, and any failure returns without sending a loading event.
        if (!m_isConfigured) {
            logDebug("[Interstitial] Can't load ad. Reason: Adapter is not configured yet.");
            return;
        }

        if (!m_initialized) {
            logDebug("[Interstitial] Can't load ad. Reason: Adapter is not initialized yet.");
            return;
        }

        if (m_isReady) {
            logDebug("[Interstitial] Can't load ad. Reason: Ad is already loaded.");
            return;
        }

        if (!m_isStateKnown) {
            logDebug("[Interstitial] Can't load ad. Reason: Ad was aready requested to load and not finish yet.");
            return;
        }

        if (m_isShowing){
            logDebug("Ad is showing. Ignore ad load call.");
            return;
        }

        // The in-flight mark is set before the request, so a fetchAd call made before this load
        // finishes stops at the m_isStateKnown check.
        m_isStateKnown = false;
        onInterstitialLoading();
        try {
            // The placement is looked up by the id from metadata; a DioSdkException thrown here is
            // handled by the outer catch.
            final Placement placement = Controller.getInstance().getPlacement(placementId);
            if (placement != null) {
                final AdRequest adRequest = placement.newAdRequest();
                adRequest.setAdRequestListener(new AdRequestListener() {
                    @Override
                    public void onAdReceived(AdProvider adProvider) {
                        // The provider's load result is handled here: success keeps the ad, and
                        // failure clears both flags.
                        adProvider.setAdLoadListener(new AdLoadListener() {
                            @Override
                            public void onLoaded(Ad ad)
                            {
                                // Ready state and the ad are taken only when the placement id
                                // still matches placementId.
                                if (placement.getId().equals(placementId)) {
                                    logDebug("onAdReady");
                                    m_isReady = true;
                                    m_isStateKnown = true;
                                    onInterstitialReady();
                                    loadedAd = ad;

                                    // Later events of this ad drive the show lifecycle: closing or
                                    // failing to show clears m_isShowing and fetches the next ad.
                                    loadedAd.setEventListener(new AdEventListener() {
                                        @Override
                                        public void onShown(Ad ad) {
                                            logDebug("onAdShown");
                                        }

                                        @Override
                                        public void onFailedToShow(Ad ad) {
                                            logDebug("onFailedToShow");
                                            // m_isShowing must be cleared before fetchAd, or
                                            // fetchAd would return at its showing guard.
                                            m_isShowing = false;
                                            onInterstitialFailedToShow();
                                            fetchAd();
                                        }

                                        @Override
                                        public void onClicked(Ad ad) {
                                            logDebug("onClicked");
                                            onInterstitialClicked();
                                        }

                                        @Override
                                        public void onClosed(Ad ad) {
                                            logDebug("onAdClose");
                                            m_isShowing = false;
                                            // The closed ad is dropped, so a show request fails
                                            // until the next onLoaded.
                                            loadedAd = null;
                                            onInterstitialCompleted();
                                            fetchAd();
                                        }

                                        @Override
                                        public void onAdCompleted(Ad ad) {
                                            logDebug("onAdCompleted");
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onFailedToLoad() {
                                logDebug("adProvider->onFailedToLoadonNoAds");
                                // Both flags are reset so a later fetchAd is not blocked by the
                                // in-flight check.
                                m_isReady = false;
                                m_isStateKnown = true;
                                onInterstitialUnavailable();
                            }
                        });

                        try {
                            // A DioSdkException from loadAd is treated like a load failure.
                            adProvider.loadAd();
                        } catch (DioSdkException e) {
                            m_isReady = false;
                            m_isStateKnown = true;
                            onInterstitialUnavailable();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNoAds() {
                        logDebug("onNoAds");
                        m_isReady = false;
                        m_isStateKnown = true;
                        onInterstitialUnavailable();
                    }
                });
                // The answer arrives through onAdReceived when a provider has an ad, or through
                // onNoAds.
                adRequest.requestAd();
            } else {
                logDebug("empty placement");
                // A null placement ends the attempt at once and clears the in-flight mark, as a
                // failed load would.
                m_isReady = false;
                m_isStateKnown = true;
                onInterstitialUnavailable();
            }
        } catch (DioSdkException e) {
            // If the placement lookup throws, the in-flight flag is reset and unavailable is sent.
            m_isStateKnown = true;
            onInterstitialUnavailable();
            e.printStackTrace();

        }
    }

    private boolean checkPlacement(String placement) {
        return placementId != null && placementId.equals(placement);
    }

    @Override
    public boolean showInterstitialAd()
    {
        return showInterstitialAd(null);
    }

    @Override
    public boolean showInterstitialAd(String placement)
    {
        // All four conditions are needed; failing any of them goes to the else branch and reports
        // a failure to show.
        if (m_isConfigured && m_initialized && m_isReady && loadedAd != null) {
            try
            {
                logDebug("show");
                final Activity activity = Enhance.getForegroundActivity();
                // The ad counts as showing, and no longer ready, before it reaches the screen,
                // which stops fetchAd from requesting another ad meanwhile.
                m_isShowing = true;
                onInterstitialShowing();
                m_isReady = false;
                onInterstitialUnavailable();
                // showAd runs later on the UI thread, so returning true means the show was
                // scheduled; a failure on screen comes back through onFailedToShow.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadedAd.showAd(activity);
                    }
                });
                return true;
            } catch (Exception ex) {
                logError("exception showing Display.io ad: " + ex.toString(), ex);
                onInterstitialFailedToShow();
            } catch (Error er) {
                logError("error showing Display.io ad: " + er.toString(), er);
                onInterstitialFailedToShow();
            }
        } else {
            // The same message is logged for every failed condition, including when no ad is
            // loaded yet.
            logDebug("not configured");
            onInterstitialFailedToShow();
        }
        return false;
    }

    @Override
    public void forceHide()
    {

    }

    @Override
    public String getSdkName()
    {
        // Name, version and id come from CommonDisplayio, so the adapter and the shared class
        // report the same values.
        return CommonDisplayio.SDK_NAME;
    }

    @Override
    public String getSdkVersion()
    {
        return CommonDisplayio.SDK_VERSION;
    }

    @Override
    public String getSdkId()
    {
        return CommonDisplayio.SDK_ID;
    }
}
