/*
 * Builds authenticated requests for the health data endpoint: each method loads the user id,
 * client id and access token from MHAuthenticationUtil, puts the client id in a query string and
 * hands the call to MHNetworkHandler. Create sends the JSON array string as a POST body and update
 * sends it as a PUT. Read builds a GET query from field names plus optional date and update-time
 * filters. The shorter read overloads pass null dates and -1 so those filters are left out.
 */
package org.renbenex.hapi.alpha.account;

import android.content.Context;

import org.renbenex.hapi.alpha.http.MHNetworkException;
import org.renbenex.hapi.alpha.http.MHNetworkHandler;

/**
 * 
 * Contain helper functions used in MHApiClient
 * 
 */

public class MHApiHelper {

	private static final String tag = "HAPI MHDataHandler : ";

	/**
	 * Query-string key prefixes that end in "=", and HTTP method names; of these, only CLIENT_ID_,
	 * POST and PUT are used in this file.
	 */
	static interface httpParams {

		static String GRANT_TYPE_ = "grant_type=";
		static String AUTHORIZE_ = "authorize=";
		static String RESPONSE_TYPE_ = "response_type=";
		static String REDIRECT_URI_ = "redirect_uri=";
		static String CLIENT_ID_ = "client_id=";
		static String CLIENT_SECRET_ = "client_secret=";
		static String CODE_ = "code=";

		static String GET = "GET";
		static String PUT = "PUT";
		static String POST = "POST";
		static String DELETE = "DELETE";
	}

	protected static String create(Context context, String healthDataArray)
			throws MHNetworkException {

		long userId = MHAuthenticationUtil.getUserId(context);
		String clientId = MHAuthenticationUtil.getClientId(context);
		String accessToken = MHAuthenticationUtil.getAccessToken(context);

		String params = httpParams.CLIENT_ID_ + clientId;

		return MHNetworkHandler.request(userId, accessToken,
				httpParams.POST, params, healthDataArray);
	}

	protected static String update(Context context, String healthDataArray)
			throws MHNetworkException {

		long userId = MHAuthenticationUtil.getUserId(context);
		String clientId = MHAuthenticationUtil.getClientId(context);
		String accessToken = MHAuthenticationUtil.getAccessToken(context);

		String params = httpParams.CLIENT_ID_ + clientId;

		return MHNetworkHandler.request(userId, accessToken,
				httpParams.PUT, params, healthDataArray);
	}

	/**
	 * read request
	 * 
	 * @param context
	 * @param startDate
	 *            the start date of the interval : format yyyy-mm-dd
	 * @param endDate
	 *            the end date of the interval: format yyyy-mm-dd
	 * @param afterTime
	 *            only data updated after this time; negative to ignore
	 * @param fieldNames
	 *            list of field names e.g. ["usercreated_f_blood_glucose",
	 *            "usercreated_bool_metformin"]
	 * @throws MHNetworkException
	 */
	public static String read(Context context, String startDate,
			String endDate, long afterTime, String fieldNames)
			throws MHNetworkException {

		long userId = MHAuthenticationUtil.getUserId(context);
		String clientId = MHAuthenticationUtil.getClientId(context);
		String accessToken = MHAuthenticationUtil.getAccessToken(context);

		// fieldNames is appended exactly as the caller gives it, a JSON array string such as
		// ["usercreated_f_blood_glucose"].
		String params = httpParams.CLIENT_ID_ + clientId + "&field_names="
				+ fieldNames;

		// Dates go in only as a pair; if either one is null, neither is sent and the query has no
		// interval.
		if (startDate != null && endDate != null) {
			params += "&start_date=" + startDate + "&end_date=" + endDate;
		}

		// A negative afterTime skips the filter, but 0 is still sent, as "&updated_after=0".
		if (afterTime >= 0) {
			params += "&updated_after=" + afterTime;

		}

		return MHNetworkHandler.doGet(userId, accessToken, params);
	}

	public static String read(Context context, String startDate,
			String endDate, String fieldNames) throws MHNetworkException {
		// Passing -1 leaves the updated_after filter out of the query.
		return read(context, startDate, endDate, -1, fieldNames);
	}
	
	public static String read(Context context, String fieldNames) throws MHNetworkException {
		return read(context, null, null, -1, fieldNames);

	}

}
