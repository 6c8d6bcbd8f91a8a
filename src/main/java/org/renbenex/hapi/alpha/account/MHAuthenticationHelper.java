/*
 * Static accessors that keep the OAuth client settings and tokens in one private SharedPreferences
 * file, one key per value. Every call fetches the context from MHApiInitializer, so each one
 * throws MHHapiException code 5400 if the library was not initialized. The getters return an empty
 * string when a key is absent. Callers such as the token exchange treat that empty string as a
 * missing setting.
 */
package org.renbenex.hapi.alpha.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.renbenex.hapi.alpha.MHHapiException;

public class MHAuthenticationHelper {
	
	/**
	 * Name of the preferences file shared by every accessor here; MHOAuthManager.logout clears
	 * this whole file, so all the values below are removed together.
	 */
	protected static final String USER_ACCOUNT_FILE = "mh_hapi_account_file";
	protected static final String REDIRECT_URL = "mh_hapi_redirect_url";
	protected static final String CLIENT_ID = "mh_hapi_client_id";
	protected static final String CLIENT_SECRET = "mh_hapi_client_secret";
	protected static final String USER_ID = "mh_hapi_user_id";
	protected static final String ACCESS_TOKEN = "mh_hapi_access_token";
	protected static final String REFRESH_TOKEN = "mh_hapi_refresh_token";
	/**
	 * The expiry and updated-time keys hold long values, unlike the string keys above, so they
	 * must be read with getLong; reading one with getString throws ClassCastException.
	 */
	protected static final String ACCESS_TOKEN_EXPIRY_TIME = "mh_hapi_access_token_expiry_time";
	protected static final String ACCESS_TOKEN_UPDATED_TIME = "mh_hapi_access_token_updated_time";
	
	public static String getRedirectURL() throws MHHapiException {
    	SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(REDIRECT_URL, "");
    }
	
	public static void setRedirectURL(String url) throws MHHapiException {
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(REDIRECT_URL, url);
		// apply makes the new value readable from these preferences at once but writes it to disk
		// in the background, so setters return without waiting for storage.
		editor.apply();
	}
	
	public static String getClientId() throws MHHapiException {
    	SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(CLIENT_ID, "");
    }
	
	public static void setClientId(String clientId) throws MHHapiException {
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CLIENT_ID, clientId);
		editor.apply();
	}
	
	public static String getClientSecret() throws MHHapiException {
    	SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(CLIENT_SECRET, "");
    }
	
	public static void setClientSecret(String clientSecret) throws MHHapiException {
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CLIENT_SECRET, clientSecret);
		editor.apply();
	}
	
	public static String getUserId() throws MHHapiException {
    	SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(USER_ID, "");
    }
	
	public static void setUserId(String userId) throws MHHapiException {
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(USER_ID, userId);
		editor.apply();
	}
	
	public static String getAccessToken() throws MHHapiException {
    	SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(ACCESS_TOKEN, "");
    }
	
	public static void setAccessToken(String accessToken) throws MHHapiException {
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(ACCESS_TOKEN, accessToken);
		editor.apply();
	}
	
	public static String getRefreshToken() throws MHHapiException {
    	SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		return sp.getString(REFRESH_TOKEN, "");
    }
	
	public static void setRefreshToken(String refreshToken) throws MHHapiException {
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(REFRESH_TOKEN, refreshToken);
		editor.apply();
	}
	
	public static String getAccessTokenExpiryTime() throws MHHapiException {
    	SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// the value is stored as a long, see setAccessTokenExpiryTime
		if(!sp.contains(ACCESS_TOKEN_EXPIRY_TIME)) {
			return "";
		}
		// Reached only when the key exists, so a missing value yields the empty string above
		// rather than getLong's default of 0; a stored 3600 comes back as "3600".
		return String.valueOf(sp.getLong(ACCESS_TOKEN_EXPIRY_TIME, 0));
    }
	
	public static void setAccessTokenExpiryTime(long accessTokenExpiryTime) throws MHHapiException {
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stored exactly as given; saveLoginInfo passes the server's expires_in value here, while
		// the updated time holds the local clock in milliseconds.
		editor.putLong(ACCESS_TOKEN_EXPIRY_TIME, accessTokenExpiryTime);
		editor.apply();
	}
	
	public static String getAccessTokenUpdatedTime() throws MHHapiException {
    	SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		// the value is stored as a long, see setAccessTokenUpdatedTime
		if(!sp.contains(ACCESS_TOKEN_UPDATED_TIME)) {
			return "";
		}
		// Same rule as the expiry time: absent gives an empty string, and a stored 1234567890123
		// is returned as that decimal string.
		return String.valueOf(sp.getLong(ACCESS_TOKEN_UPDATED_TIME, 0));
    }
	
	public static void setAccessTokenUpdatedTime(long accessTokenUpdatedTime) throws MHHapiException {
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(ACCESS_TOKEN_UPDATED_TIME, accessTokenUpdatedTime);
		editor.apply();
	}
	
}
