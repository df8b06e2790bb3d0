package io.display.sdk;

import fgl.android.support.annotation.NonNull;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.ServiceResponseListener;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The request object of an ad unit, will send a request to the Dio adserver with the given
 * placement id given in constructor</p>
 *
 * <p>
 * There are two uses of the request object. In its basic form, a new request object is created
 * with a specific placement id, {@link #requestAd()} is then called, {@link io.display.sdk.listeners.AdRequestListener}
 * then is entitled to receive the request response.
 * </p>
 *
 * <p>
 * The other way of using the request object is by setting demographic information. Examples include
 * setting the gender via {@link #setGender(String)}, or target the ad unit towards a specific contet
 * by setting keywords via {@link #setKeywords(java.util.List)}, keywords may include common topics such
 * as sports, politics or entertainment.
 * </p>
 *
 * <p>
 * Once the ad is prefetched, the addListener passes a  AdProvider instance. You can then
 * pass that instance to the corresponding placement
 * For example, the following request prefetches an ad with specific details
 * about the user:
 * </p>
 *
 * <pre>
 * AdRequest request = new AdRequest("placement id");
 *
 * if(age)
 *  request.setYearOfBirth(1980);
 *
 * if(gender)
 *  request.setGender(AdRequest.MALE);
 *
 * request.setAdRequestListener(new AdRequestListener() {
 *
 *       public void onAdReceived(AdProvider adProvider) {
 *          // this is called when the adProvider is ready.
 *       }
 *
 *       public void onNoAds() {
 *           // this is called when there are no ads to load at this time.
 *       }
 *
 *   });
 *
 *   </pre>
 *
*/
public class AdRequest
{
	public static final String MALE = "M";
	public static final String FEMALE = "F";

	private String placementId;
	private String requestId;
	private AdProvider adProvider;
	private AdRequestListener requestListener;
	private JSONObject requestParams;

	/**
	 * The request id is generated once per instance, so repeated requestAd() calls on the same
	 * object share it.
	 */
	public AdRequest(String placementId)
	{
		this.placementId = placementId;
	    generateRequestId();
		requestParams = new JSONObject();
	}

	/**
	 * Sets a request listener to receive the load call once it is prefetched.
	 * It can be called either on {@link io.display.sdk.listeners.AdRequestListener#onAdReceived(AdProvider)}
	 * either {@link io.display.sdk.listeners.AdRequestListener#onNoAds()}
	 */
	public void setAdRequestListener(@NonNull AdRequestListener adRequestListener)
	{
		requestListener = adRequestListener;
	}

	/**
	 * Sets the user's year of birth
	 */
	public void setYearOfBirth(int yearOfBirth)
	{
		try {
			// A failed put is only printed, and the parameter is then missing from the request.
			requestParams.put("yob", yearOfBirth);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Sets the user's gender.
	 * values can be either AdRequest.MALE or AdRequest.FEMALE
	 */
	public void setGender(String gender)
	{
		try {
			requestParams.put("gender", gender);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Sets keywords to target the ad towards, for example "sports" or "politics"
	 */
	public void setKeywords(List<String> text)
	{
		try {
			// Sent as a JSON array of strings. A later call replaces the earlier list.
			requestParams.put("keywords", new JSONArray(text));
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends a request to fetch an {@link io.display.sdk.ads.AdUnit} from Dio's
	 * adserver.
	 * In case of success, a call to {@link io.display.sdk.listeners.AdRequestListener#onAdReceived(AdProvider)}
	 * will follow, which passes the loaded AdProvider instance to be used.
	 *
	 * Otherwise in case of failure to load or in case of having no fill, a call
	 * to {@link io.display.sdk.listeners.AdRequestListener#onNoAds()} will
	 * follow
	 * @see io.display.sdk.listeners.AdRequestListener#onAdReceived(AdProvider)
	 * @see io.display.sdk.listeners.AdRequestListener#onNoAds()
	 */
	public void requestAd()
	{
		// Cleared first so getAdProvider() returns null until a response with at least one usable
		// ad arrives.
		adProvider = null;
		final Controller controller = Controller.getInstance();
		ServiceClient serviceClient = controller.getServiceClient();
		try
		{
			// The returned placement is unused. The call matters only because it may throw, and
			// then no request is sent and the listener gets onNoAds().
			controller.getPlacement(placementId);
			serviceClient.requestAds(controller.getAppId(), placementId, requestParams, new ServiceResponseListener() {

				@Override
				public void onSuccessResponse(JSONObject response) {
					try {
						JSONArray adUnitsArray = response.getJSONArray("ads");
						LinkedList<AdUnit> ads = new LinkedList<AdUnit>();
						for (int i = 0; i < adUnitsArray.length(); i++)
						{
							// Each entry has its own try, so a malformed entry is skipped without
							// losing the others.
							try
							{
								JSONObject adUnitJson = (JSONObject) adUnitsArray.get(i);
								AdUnit adUnit = AdUnit.factory(
										requestId,
										adUnitJson.getJSONObject("ad"),
										adUnitJson.optJSONObject("offering")
								);
								// The factory returns null for ad types it does not know, and such
								// entries are dropped.
								if(adUnit != null)
								{
									// Placement and request ids are stamped on each unit so
									// showAd() can look this request up through its placement
									// later.
									adUnit.setPlacementId(placementId);
									adUnit.setRequestId(requestId);
									ads.add(adUnit);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						// When every entry was dropped, the listener gets onNoAds() instead of a
						// provider with an empty chain.
						if(ads.size() == 0){
							if (requestListener != null) {
								requestListener.onNoAds();
							}
						}
						else{
							// The server's order is kept and becomes the fallback order of the
							// chain.
							adProvider = new AdProvider(ads);
							if (requestListener != null) {
								requestListener.onAdReceived(adProvider);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (requestListener != null) {
							requestListener.onNoAds();
						}
					}
				}
				// Server-side errors and transport errors both map to onNoAds(), so the listener
				// cannot tell them apart from no fill.
				@Override
				public void onErrorResponse(String message, JSONObject data) {
					if (requestListener != null) {
						requestListener.onNoAds();
					}
				}
				@Override
				public void onError(String message, JSONObject data) {
					if (requestListener != null) {
						requestListener.onNoAds();
					}
				}
			});
		} catch (DioSdkException | DioSdkInternalException e)
		{
			e.printStackTrace();
			if(requestListener != null)
			{
				requestListener.onNoAds();
			}
		}
	}

	/**
	 * Returns an {@link AdProvider} in case of having a successful {@link #requestAd()}
	 * @see #requestAd()
	 */
	public AdProvider getAdProvider()
	{
		return adProvider;
	}

	/**
	 * returns the id of this request
	 */
	public String getId()
	{
		return requestId;
	}

	private void generateRequestId()
	{
		// Simple class name plus the decimal hashCode(), e.g. "AdRequest@12345678". This class
		// does not override hashCode(), so uniqueness rests on the identity hash.
		requestId = this.getClass().getSimpleName() + "@" + this.hashCode();
	}
}
