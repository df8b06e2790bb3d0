package co.enhance.core;

/**
 * The user's data consent as the host records it for each adapter.
 */
public class DataConsent
{
	/** Whether the user opted in to data collection. */
	public enum Status
	{
		Unknown,
		OptedIn,
		OptedOut
	}

	/** How consent was asked and given. */
	public enum Type
	{
		None,
		API
	}
}
