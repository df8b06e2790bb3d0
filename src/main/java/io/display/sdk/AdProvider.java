package io.display.sdk;

import fgl.android.support.annotation.NonNull;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdLoadListener;

import java.util.LinkedList;
import java.util.Queue;

/**
 * AdProvider is responsible for handling an ad chain among other things.
 * For each call of {@link io.display.sdk.AdRequest#requestAd()}, an AdProvider instance passed to the
 * callback registered through {@link AdRequest#setAdRequestListener(io.display.sdk.listeners.AdRequestListener)}
 * AdProvider is mostly used internally by AdRequest.
 *
 * <p>See {@link AdRequest} on how to request an ad unit.</p>
 */
public class AdProvider
{
	private boolean loadStarted = false;
	private AdUnit currentAd;
	private Queue<AdUnit> adQueue;
	private AdLoadListener loadListener;

	/**
	 * The list is kept as the queue itself, not copied, and poll() consumes it, so the ad chain
	 * can be walked only once.
	 */
	public AdProvider(LinkedList<AdUnit> ads)
    {
		adQueue = ads;
	}
	
	/**
	 * Sets a listener, to be activated on load a call is made to {@link #loadAd()}
	 */
	public void setAdLoadListener(@NonNull AdLoadListener adLoadListener)
	{
		loadListener = adLoadListener;
	}

	/**
	 * Takes the head of the chain and preloads it. Each error or no-fill moves on to the next
	 * unit, and onFailedToLoad fires only when the queue is empty.
	 */
	private void loadNextAd()
	{
		currentAd = adQueue.poll();
		if (currentAd != null)
		{
			// Registered before preload() because a unit can report its result synchronously
			// inside preload(), as the banner does when it has no video data.
			currentAd.addPreloadListener(new AdUnit.OnPreloadListener() {
				@Override
				public void onError()
				{
					if(adQueue.isEmpty())
					{
						if (loadListener != null)
						{
							loadListener.onFailedToLoad();
						}
					}
					else{
						loadNextAd();
					}
				}

				@Override
				public void onNoFill()
				{
					if(adQueue.isEmpty())
					{
						if (loadListener != null)
						{
							loadListener.onFailedToLoad();
						}
					}
					else{
						loadNextAd();
					}
				}

				@Override
				public void onLoaded()
				{
					if (loadListener != null)
					{
						loadListener.onLoaded(currentAd);
					}
				}
			});
			try {
				currentAd.preload();
			} catch (DioSdkInternalException e) {
				if (!adQueue.isEmpty()) {
					loadNextAd();
				} else if (loadListener != null) {
					loadListener.onFailedToLoad();
				}
			}
		}
		else {
			// An empty chain, or one already drained, reports failure at once.
			if (loadListener != null) {
				loadListener.onFailedToLoad();
			}
		}
	}

	/**
	 * Triggers loading the ads ad chain, once successfully loaded, you can obtain the loaded {@link io.display.sdk.ads.AdUnit}
	 *
	 * @throws DioSdkException
	 * @see #getAd()
	 */
	public void loadAd() throws DioSdkException
	{
		// A second call throws. The first run has already polled the queue, so it could not
		// restart the chain anyway.
		if (loadStarted)
		{
			throw new DioSdkException("Loading an AdProvider more than once is not allowed");
		}
		loadStarted = true;

		loadNextAd();
	}

	/**
	 * Returns an ad if previously loaded through {@link #loadAd()}, null in all other cases.
	 */
	public AdUnit getAd()
	{
		return currentAd != null && currentAd.isLoaded() ? currentAd : null;
	}
}
