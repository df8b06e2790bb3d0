/*
 * Stand-in for the Amazon Mobile Ads SDK (an ad service, not rebuilt here): only the members that
 * the adapters call, enough for their code to run.
 */
package com.amazon.device.ads;

/** What a loaded ad is; the stand-in's ads carry nothing. */
public class AdProperties
{
}
