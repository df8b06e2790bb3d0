/*
 * Starts the Display.io SDK once for the app and passes the outcome of that start to the
 * interstitial and rewarded adapters. The first instance built becomes the shared one that
 * getInstance returns. initializeSdkImpl reads the app id from manifest metadata and calls
 * Controller.init only when an app id exists and interstitials or rewarded ads are enabled;
 * isConfigured then tells the adapters whether to register. The adapters register through
 * setInterstitialListener and setRewardedListener, and sdkInitListener reads those fields when the
 * SDK calls back, so a listener set after that moment is not called. For data consent it reports
 * that none is required, confirms opt-in automatically and recommends the API type.
 */
package com.sysafen.thirdparty.common;

import android.content.Context;
import android.content.SharedPreferences;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

import io.display.sdk.Controller;
import io.display.sdk.listeners.SdkInitListener;

public class CommonDisplayio extends CommonSdk
{
    public static final String SDK_VERSION          = "2.0.0";
    public static final String SDK_NAME             = "DisplayIO";
    public static final String SDK_ID               = "displayio";

    private SharedPreferences prefs;

    /**
     * Shared instance, set only by the first constructor call; later instances neither replace it
     * nor load prefs, so their prefs stays null.
     */
    private static CommonDisplayio m_instance = null;

    private boolean m_configured;
    private String appId;
    private SdkInitListener interstitialListener;
    private SdkInitListener rewardedListener;
    /**
     * Passed to Controller.init and forwards both init outcomes to whichever adapter listeners are
     * set; each is null-checked, so either ad type may be missing.
     */
    private SdkInitListener sdkInitListener = new SdkInitListener() {
        @Override
        public void onInit() {
            if (interstitialListener != null) {
                interstitialListener.onInit();
            }
            if (rewardedListener != null) {
                rewardedListener.onInit();
            }
        }

        @Override
        public void onInitError(String s) {
            if (interstitialListener != null) {
                interstitialListener.onInitError(s);
            }
            if (rewardedListener != null) {
                rewardedListener.onInitError(s);
            }
        }
    };

    public CommonDisplayio()
    {
        // Only the first constructed object becomes the shared instance and gets a preferences
        // file.
        if (m_instance == null)
        {
            m_instance = this;
            prefs = Enhance.getApplicationInstance().getSharedPreferences("enh_prefs_displayio", Context.MODE_PRIVATE);
        }
    }

    @Override
    protected void initializeSdkImpl()
    {
        // get settings from AndroidManifest metadata tags
        appId = Enhance.getStringMetadata("fgl.displayio.app_id");

        // if we don't have a app id metadata entry, then we are not configured and shouldn't do anything
        if (appId != null && (InterstitialAdSdk.getBooleanMetadata("fgl.displayio.interstitials_enable")
                || RewardedAdSdk.getBooleanMetadata("fgl.displayio.rewarded_enable")))
        {
            try {
                logDebug("initialize SDK");
                // The SDK is tied to the activity in the foreground at this moment, and its result
                // goes through sdkInitListener rather than straight to an adapter.
                Controller.getInstance().init(Enhance.getForegroundActivity(), appId, sdkInitListener);

                // Reached only if init returned without throwing; InterstitialDisplayio registers
                // its listener only when this flag is true.
                m_configured = true;
            }
            catch (Exception ex)
            {
                logError("exception in Display.io: " + ex.toString(), ex);
            }
            catch (Error er)
            {
                // Errors such as NoClassDefFoundError are not Exceptions, so this second catch
                // keeps a linkage failure in the SDK from escaping initialization.
                logError("error in Display.io: " + er.toString(), er);
            }
        }
        else
        {
            logDebug("not configured");
        }

    }

    @Override
    public boolean requiresDataConsent() {
        // InterstitialDisplayio returns this same value by delegating here.
        return false;
    }

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus) {
    }

    @Override
    public boolean autoConfirmDataConsentOptIn() {
        return true;
    }

    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.API;
    }

    /**
     * Store the timestamp value in our private preferences
     */
    private void setGivenDataConsentTimestamp(long timestampMs) {
        if (prefs != null) {
            prefs.edit().putLong("givenDataConsentTimestamp", timestampMs).commit();
        }
    }

    /**
     * Get the timestamp when the user gave consent.
     */
    private long getGivenDataConsentTimestamp() {
        // Returns 0 both when no timestamp was stored and when this instance has no prefs.
        return prefs != null ? prefs.getLong("givenDataConsentTimestamp", 0) : 0;
    }

    public boolean isConfigured()
    {
        return m_configured;
    }

    @Override
    public String getSdkName() {
        return SDK_NAME;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getSdkId() {
        return SDK_ID;
    }

    public String getAppId() { return this.appId; }

    public static CommonDisplayio getInstance()
    {
        // Null until a CommonDisplayio has been constructed, which is why callers check it before
        // use.
        return m_instance;
    }

    /**
     * Holds one listener per ad type; a second call replaces the first.
     */
    public void setInterstitialListener(SdkInitListener listener) {
        this.interstitialListener = listener;
    }

    public void setRewardedListener(SdkInitListener listener) {
        this.rewardedListener = listener;
    }
}
