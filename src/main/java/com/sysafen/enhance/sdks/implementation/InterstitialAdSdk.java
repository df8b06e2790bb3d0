/*
 * Funnels every interstitial event raised by a subclass through the protected onInterstitial
 * methods into one private send, which passes it with the adapter to the single static listener.
 * Because the listener is static, setting it replaces it for all adapters at once, and events
 * raised while it is null are dropped.
 */
package com.sysafen.enhance.sdks.implementation;

/**
 * Base of the interstitial adapters. Every ad event goes, with the adapter it came from, to the
 * one listener that the host sets.
 */
public abstract class InterstitialAdSdk extends CommonSdk
{
	public enum Event
	{
		Loading,
		Ready,
		Unavailable,
		Showing,
		Completed,
		Clicked,
		FailedToShow
	}

	public interface Listener
	{
		void onInterstitialEvent(InterstitialAdSdk adapter, Event event);
	}

	private static Listener m_listener;

	public static void setListener(Listener listener)
	{
		m_listener = listener;
	}

	public abstract boolean showInterstitialAd();

	public abstract boolean showInterstitialAd(String zone);

	public abstract void forceHide();

	private void send(Event event)
	{
		if (m_listener != null)
		{
			m_listener.onInterstitialEvent(this, event);
		}
	}

	protected void onInterstitialLoading()
	{
		send(Event.Loading);
	}

	protected void onInterstitialReady()
	{
		send(Event.Ready);
	}

	protected void onInterstitialUnavailable()
	{
		send(Event.Unavailable);
	}

	protected void onInterstitialShowing()
	{
		send(Event.Showing);
	}

	protected void onInterstitialCompleted()
	{
		send(Event.Completed);
	}

	protected void onInterstitialClicked()
	{
		send(Event.Clicked);
	}

	protected void onInterstitialFailedToShow()
	{
		send(Event.FailedToShow);
	}
}
