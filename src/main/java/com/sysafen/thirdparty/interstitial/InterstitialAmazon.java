/*
 * Shows Amazon interstitials and turns the Amazon ad callbacks into the base class's interstitial
 * events. The constructor reads the app key and debug flag from metadata, registers the key,
 * builds the interstitial with this object as its listener and starts the first load. onAdLoaded
 * reports ready and onAdFailedToLoad reports unavailable. showInterstitialAd shows only a ready
 * ad, and onAdDismissed reports completion and starts the next load so another ad can be ready.
 * getSdkVersion removes the SDK's fixed prefix from its version string.
 */
package com.sysafen.thirdparty.interstitial;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;

public class InterstitialAmazon extends InterstitialAdSdk implements AdListener
{
	InterstitialAd m_interstitial;
	boolean m_isConfigured;
	
	public InterstitialAmazon()
	{
		String appKey = getStringMetadata("fgl.amazon.ads.appkey");
		boolean isDebugMode = getBooleanMetadata("fgl.amazon.ads.debug");

		// Without an app key nothing is created, m_isConfigured stays false and every show request
		// returns false.
		if (appKey != null)
		{
			try
			{
				logDebug("initialize");
				if(isDebugMode){
					logDebug("enable debugging");
					AdRegistration.enableTesting(true);
			        AdRegistration.enableLogging(true);
				}
				AdRegistration.setAppKey(appKey);
				// The ad is bound to the activity in the foreground when the adapter is built.
				m_interstitial = new InterstitialAd(Enhance.getForegroundActivity());
				m_interstitial.setListener(this);
				// The load's result arrives later through onAdLoaded or onAdFailedToLoad.
				m_interstitial.loadAd();
				// Set only when every setup call above returned without throwing.
				m_isConfigured = true;
				logDebug("configured");
			}
			catch (Exception ex)
			{
				logError("exception initializing Amazon ads: " + ex.toString(), ex);
			}
			catch(Error er)
			{
				logError("error initializing Amazon ads: " + er.toString(), er);
			}
		}
		else
		{
			logDebug("not configured");
		}
	}
	
	@Override
	public void onAdCollapsed(Ad ad)
	{
		logDebug("onAdCollapsed");
	}

	@Override
	public void onAdDismissed(Ad ad)
	{
		logDebug("onAdDismissed");
		// Completion is reported first, then a new load starts so the next show request can find a
		// ready ad.
		onInterstitialCompleted();
		try
		{
			m_interstitial.loadAd();
		}
		catch(Exception ex)
		{
			logError("exception in loadAd: " + ex.toString(), ex);
		}
		catch(Error er)
		{
			logError("error in loadAd: " + er.toString(), er);
		}
	}

	@Override
	public void onAdExpanded(Ad ad)
	{
		logDebug("onAdExpanded");
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error)
	{
		logDebug("onAdFailedToLoad - " + error.getMessage());
		// Loads in this class start only in the constructor and after a dismiss, not after a
		// failure.
		onInterstitialUnavailable();
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties adProperties)
	{
		logDebug("onAdLoaded");
		onInterstitialReady();
	}

	@Override
	public boolean showInterstitialAd()
	{
		// Forwards a null zone; the zone argument is not used when showing.
		return showInterstitialAd(null);
	}

	@Override
	public boolean showInterstitialAd(String zone)
	{
		// isReady is checked, so a call made before onAdLoaded returns false without touching the
		// SDK.
		if (m_isConfigured && m_interstitial != null && m_interstitial.isReady())
		{
			try
			{
				logDebug("show interstitial");
				// The showing event is sent before showAd is called.
				onInterstitialShowing();
				m_interstitial.showAd();
				return true;
			}
			catch (Exception ex)
			{
				logError("exception showing Amazon ad: " + ex.toString(), ex);
			}
			catch (Error er)
			{
				logError("error showing Amazon ad: " + er.toString(), er);
			}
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
		return "Amazon";
	}
	
	@Override
	public String getSdkVersion()
	{
		String versionString;
		try
		{
			versionString = AdRegistration.getVersion();
			String versionPrefix = "amznAdSDK-android-";
			// Only a string that begins with the prefix is cut, leaving just the part after it;
			// any other string is returned unchanged.
			if (versionString.startsWith(versionPrefix))
			{
				versionString = versionString.substring(versionPrefix.length());
			}
		}
		catch(Exception ex)
		{
			logVersionError("exception in AdRegistration.getVersion: " + ex.toString(), ex);
			// If the SDK cannot report its version, "0.0.0" is returned instead.
			versionString = "0.0.0";
		}
		catch(Error er)
		{
			logVersionError("error in AdRegistration.getVersion: " + er.toString(), er);
			versionString = "0.0.0";
		}
		return versionString;
	}

	@Override
	public String getSdkId() 
	{
		return "amazon";
	}
}
