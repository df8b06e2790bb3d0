/*
 * Stand-in for the Amazon Mobile Ads SDK (an ad service, not rebuilt here): only the members that
 * the adapters call, enough for their code to run.
 */
package com.amazon.device.ads;

/** The app's registration: its app key and the debug switches. */
public class AdRegistration
{
	static String appKey;
	static boolean testing;
	static boolean logging;

	public static void enableTesting(boolean enable)
	{
		testing = enable;
	}

	public static void enableLogging(boolean enable)
	{
		logging = enable;
	}

	public static void setAppKey(String key)
	{
		appKey = key;
	}

	public static String getVersion()
	{
		return "amznAdSDK-android-0.1.0";
	}
}
