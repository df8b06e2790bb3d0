package com.sysafen.enhance.sdks.implementation;

import android.util.Log;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;

/**
 * Base of every adapter: start-up, settings from the app's meta-data, logging, and the data
 * consent that the host records for the adapter.
 */
public abstract class CommonSdk
{
	private DataConsent.Status m_dataConsentStatus = DataConsent.Status.Unknown;
	private DataConsent.Type m_dataConsentGivenType = DataConsent.Type.None;

	/**
	 * Called by the host once, after creating the adapter.
	 */
	public void initializeSdk()
	{
		initializeSdkImpl();
	}

	/**
	 * Adapters that set themselves up in their constructor leave this empty.
	 */
	protected void initializeSdkImpl()
	{
	}

	public static String getStringMetadata(String key)
	{
		return Enhance.getStringMetadata(key);
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getBooleanMetadata(String key)
	{
		return Boolean.parseBoolean(getStringMetadata(key));
	}

	protected void logDebug(String message)
	{
		Log.d(getClass().getSimpleName(), message);
	}

	protected void logError(String message, Throwable throwable)
	{
		Log.e(getClass().getSimpleName(), message, throwable);
	}

	protected void logVersionError(String message, Throwable throwable)
	{
		Log.e(getClass().getSimpleName(), "version of " + getSdkName() + ": " + message, throwable);
	}

	public abstract String getSdkName();

	public abstract String getSdkVersion();

	public abstract String getSdkId();

	public boolean requiresDataConsent()
	{
		return false;
	}

	public boolean autoConfirmDataConsentOptIn()
	{
		return false;
	}

	public DataConsent.Type getRecommendedDataConsentType()
	{
		return DataConsent.Type.None;
	}

	public DataConsent.Status getDataConsentStatus()
	{
		return m_dataConsentStatus;
	}

	public DataConsent.Type getDataConsentGivenType()
	{
		return m_dataConsentGivenType;
	}

	/**
	 * Records what the host learned from the user. A new status is passed on to
	 * onDataConsentStatusChange.
	 */
	public void setDataConsent(DataConsent.Status status, DataConsent.Type givenType)
	{
		DataConsent.Status oldStatus = m_dataConsentStatus;
		m_dataConsentStatus = status;
		m_dataConsentGivenType = givenType;
		if (oldStatus != status)
		{
			onDataConsentStatusChange(oldStatus, status);
		}
	}

	protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus)
	{
	}
}
