package org.renbenex.hapi.alpha.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Contains all interfaces for sharedPreferences, constant urls and other
 * permanent values
 */

class MHAuthenticationUtil {

	// Shared preference user account
	protected static final String USER_ACCOUNT_FILE = "mh_hapi_user_file";
	/**
	 * These are the keys in USER_ACCOUNT_FILE. MHLoginClient.logout clears the whole file, so all
	 * of them are removed together.
	 */
	protected static final String REDIRECT_URL = "mh_hapi_redirect_url";
	protected static final String CLIENT_ID = "mh_hapi_client_id";
	protected static final String CLIENT_SECRET = "mh_hapi_client_secret";
	protected static final String USER_ID = "mh_hapi_user_id";

	private static final String URL_SERVER_PRODUCTION_HTTP = "http://api.vitals-service.example";
	private static final String URL_SERVER_PRODUCTION_HTTPS = "https://api.vitals-service.example";

	// these values are retrieved after logging in
	protected static final String ACCESS_TOKEN_EXPIRY_TIME = "mh_hapi_access_token_expiry_time";
	protected static final String ACCESS_TOKEN_UPDATED_TIME = "mh_hapi_access_token_updated_time";
	protected static final String ACCESS_TOKEN = "mh_hapi_access_token";
	protected static final String REFRESH_TOKEN = "mh_hapi_refresh_token";

	/**
	 * 
	 * @param useSecureConnection
	 *            Returns a HTTPS url if set to true else returns a HTTP url
	 * @return String - either a HTTP or HTTPS url for the production
	 *         servers
	 */
	protected static final String getServerUrl(boolean useSecureConnection) {
		// Every caller shown passes true.
		if (useSecureConnection)
			return URL_SERVER_PRODUCTION_HTTPS;
		else
			return URL_SERVER_PRODUCTION_HTTP;
	}

	/**
	 * Returns the user id from SharedPreferences
	 * 
	 * @param c
	 * @return userId
	 */
	protected static long getUserId(Context c) {
		SharedPreferences sp = c.getSharedPreferences(
				MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// Returns -1 when no user id is stored. Callers treat any negative value as not logged in.
		return sp.getLong(MHAuthenticationUtil.USER_ID, -1);

	}

	/**
	 * Returns the client id set by the developer from SharedPreferences
	 * 
	 * @param c
	 * @return clientId or null
	 */
	protected static String getClientId(Context c) {
		SharedPreferences sp = c.getSharedPreferences(
				MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// Stays null until MHLoginClient.login stores a client id.
		return sp.getString(MHAuthenticationUtil.CLIENT_ID, null);
	}
	
	/**
	 * Returns the access token from SharedPreferences
	 * 
	 * @param c
	 * @return accessToken or null
	 */
	protected static String getAccessToken(Context c){
		SharedPreferences sp = c.getSharedPreferences(
				MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// Stays null until saveLoginInfo stores an access token.
		return sp.getString(MHAuthenticationUtil.ACCESS_TOKEN, null);
	}

}
