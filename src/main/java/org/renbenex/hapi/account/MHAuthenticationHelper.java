/*
 * Persists the OAuth client settings and the current user's tokens in one private
 * SharedPreferences file, one key per value. Each getter and setter reopens that file through
 * RenbeNex.getContext, so none of them work before setContext. MHOAuthManager writes the client
 * settings in login and the token fields in saveLoginInfo, then reads them back to build requests.
 * A missing string comes back as "" and a missing time as -1, which is how callers tell that
 * nothing has been stored yet or that logout has cleared the file.
 */
package org.renbenex.hapi.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;

/**
 * Manager for all the user account and client specific details required for
 * making requests
 * 
 */
@SuppressLint("NewApi")
public class MHAuthenticationHelper {

	/**
	 * Package-visible so MHOAuthManager.logout can open the same file and clear every key at once.
	 */
	protected static final String USER_ACCOUNT_FILE = "mh_hapi_account_file";

	/**
	 * These are the key names inside the account file; renaming one leaves any value already
	 * stored under the old name unreadable.
	 */
	protected static final String REDIRECT_URL = "mh_hapi_redirect_url";
	protected static final String CLIENT_ID = "mh_hapi_client_id";
	protected static final String CLIENT_SECRET = "mh_hapi_client_secret";
	protected static final String USER_ID = "mh_hapi_user_id";
	protected static final String ACCESS_TOKEN = "mh_hapi_access_token";
	protected static final String REFRESH_TOKEN = "mh_hapi_refresh_token";
	protected static final String ACCESS_TOKEN_EXPIRY_TIME = "mh_hapi_access_token_expiry_time";
	protected static final String ACCESS_TOKEN_UPDATED_TIME = "mh_hapi_access_token_updated_time";

	/**
	 * Every accessor here throws INITIALIZATION_FAILURE before RenbeNex.setContext has been called.
	 */
	public static String getRedirectURL() throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// The empty default lets MHOAuthManager use TextUtils.isEmpty to treat an unset redirect
		// URL as missing before it attempts a token exchange.
		return sp.getString(REDIRECT_URL, "");
	}

	public static void setRedirectURL(String redirectUrl)
			throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(REDIRECT_URL, redirectUrl);
		// apply updates the in-memory copy at once and writes to disk in the background, so an
		// immediate get sees the new value but a process crash just after may lose it.
		edit.apply();
	}

	public static String getClientId() throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(CLIENT_ID, "");
	}

	public static void setClientId(String clientId) throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(CLIENT_ID, clientId);
		edit.apply();
	}

	public static String getClientSecret() throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// An empty client secret makes both token requests in MHOAuthManager return
		// LOGIN_CREDENTIALS_UNAVAILABLE without contacting the server.
		return sp.getString(CLIENT_SECRET, "");
	}

	public static void setClientSecret(String clientSecret)
			throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(CLIENT_SECRET, clientSecret);
		edit.apply();

	}

	public static String getUserId() throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(USER_ID, "");
	}

	public static void setUserId(String userId) throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(USER_ID, userId);
		edit.apply();
	}

	public static String getAccessToken() throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// Returns "" when no one is logged in, and MHOAuthManager.getRequestHeaders then sends the
		// header Token token="".
		return sp.getString(ACCESS_TOKEN, "");
	}

	public static void setAccessToken(String accessToken)
			throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(ACCESS_TOKEN, accessToken);
		edit.apply();
	}

	public static String getRefreshToken() throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// An empty value stops refreshAccessToken with LOGIN_CREDENTIALS_UNAVAILABLE before any
		// request is made.
		return sp.getString(REFRESH_TOKEN, "");
	}

	public static void setRefreshToken(String refreshToken)
			throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(REFRESH_TOKEN, refreshToken);
		edit.apply();
	}

	public static long getAccessTokenExpiryTime() throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// Holds the expires_in number from the token response exactly as received, with no unit
		// conversion; -1 means no token has been saved since the last logout.
		return sp.getLong(ACCESS_TOKEN_EXPIRY_TIME, -1);
	}

	public static void setAccessTokenExpiryTime(long accessTokenExpiryTime)
			throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(ACCESS_TOKEN_EXPIRY_TIME, accessTokenExpiryTime);
		edit.apply();
	}

	public static long getAccessTokenUpdatedTime() throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// Holds wall-clock milliseconds from new Date().getTime(), taken when saveLoginInfo stored
		// the token, or -1 if none has been stored. Together with the expiry value it marks when
		// the token was received on the device, not when the server issued it.
		return sp.getLong(ACCESS_TOKEN_UPDATED_TIME, -1);
	}

	public static void setAccessTokenUpdatedTime(long accessTokenUpdatedTime)
			throws MHHapiException {
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(ACCESS_TOKEN_UPDATED_TIME, accessTokenUpdatedTime);
		edit.apply();
	}

}
