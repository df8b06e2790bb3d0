package com.sysafen.enhance;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The host's shared state: the application, its foreground activity and the app's manifest
 * meta-data, which the adapters read their settings from.
 */
public class Enhance
{
	private static Application m_application;
	private static Activity m_foregroundActivity;

	/**
	 * Called by the host whenever an activity comes to the foreground. The application is taken
	 * from it.
	 */
	public static void setForegroundActivity(Activity activity)
	{
		m_foregroundActivity = activity;
		m_application = activity.getApplication();
	}

	public static Application getApplicationInstance()
	{
		return m_application;
	}

	public static Activity getForegroundActivity()
	{
		return m_foregroundActivity;
	}

	/**
	 * Returns the meta-data value of the key as a string, or null when the app does not have it.
	 */
	public static String getStringMetadata(String key)
	{
		try
		{
			Bundle metaData = m_application.getPackageManager()
					.getApplicationInfo(m_application.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData != null ? metaData.get(key) : null;
			return value != null ? value.toString() : null;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			return null;
		}
	}
}
