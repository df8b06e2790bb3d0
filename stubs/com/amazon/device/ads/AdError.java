/*
 * Stand-in for the Amazon Mobile Ads SDK (an ad service, not rebuilt here): only the members that
 * the adapters call, enough for their code to run.
 */
package com.amazon.device.ads;

/** Why an ad failed to load. */
public class AdError
{
	private final String m_message;

	public AdError(String message)
	{
		m_message = message;
	}

	public String getMessage()
	{
		return m_message;
	}
}
