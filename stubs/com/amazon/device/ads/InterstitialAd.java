/*
 * Stand-in for the Amazon Mobile Ads SDK (an ad service, not rebuilt here): only the members that
 * the adapters call, enough for their code to run.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad. Results arrive later on the main looper, as from the SDK: a load succeeds
 * when a non-empty app key is registered; a shown ad expands and then closes itself.
 */
public class InterstitialAd implements Ad
{
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private AdListener m_listener;
	private boolean m_ready;

	public InterstitialAd(Activity activity)
	{
	}

	public void setListener(AdListener listener)
	{
		m_listener = listener;
	}

	public boolean loadAd()
	{
		final String key = AdRegistration.appKey;
		if (AdRegistration.logging)
		{
			Log.d("AmazonAds", "loadAd" + (AdRegistration.testing ? " (test ads)" : ""));
		}
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (key == null || key.isEmpty()) {
					m_listener.onAdFailedToLoad(InterstitialAd.this, new AdError("no app key registered"));
				} else {
					m_ready = true;
					m_listener.onAdLoaded(InterstitialAd.this, new AdProperties());
				}
			}
		});
		return true;
	}

	public boolean isReady()
	{
		return m_ready;
	}

	public boolean showAd()
	{
		if (!m_ready)
		{
			return false;
		}
		m_ready = false;
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				m_listener.onAdExpanded(InterstitialAd.this);
				m_listener.onAdDismissed(InterstitialAd.this);
			}
		});
		return true;
	}
}
