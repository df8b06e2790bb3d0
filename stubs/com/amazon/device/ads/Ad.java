/*
 * Stand-in for the Amazon Mobile Ads SDK (an ad service, not rebuilt here): only the members that
 * the adapters call, enough for their code to run.
 */
package com.amazon.device.ads;

/** An ad that reports to an AdListener. */
public interface Ad
{
}
