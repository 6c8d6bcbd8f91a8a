package org.renbenex.hapi.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.http.MHHttpConnection;

/**
 * OAuth flow: login opens the browser, getAccessToken exchanges the returned code, and
 * refreshAccessToken renews the token. All state is kept in MHAuthenticationHelper.
 */
public class MHOAuthManager implements MHAuthenticationManager {

	/**
	 * Returns the user id stored in MHAuthenticationHelper
	 * 
	 */
	@Override
	public String getUserId() throws MHHapiException {
		return MHAuthenticationHelper.getUserId();
	}

	/**
	 * Returns a map containing the client id param
	 * 
	 */
	@Override
	public Map<String, String> getRequestParams() throws MHHapiException {
		// Only the client id travels as a parameter; the access token goes in the headers.
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id",
				MHAuthenticationHelper.getClientId());
		return params;
	}

	/**
	 * Returns a list containing the content type and auth token headers
	 * 
	 */
	@Override
	public List<NameValuePair> getRequestHeaders() throws MHHapiException {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair(MHC.http.HTTP_CONTENT_TYPE,
				MHC.http.HTTP_CONTENT_JSON));
		// Produces a header like Authorization: Token token="abc". With no stored token it becomes
		// token="".
		headers.add(new BasicNameValuePair("Authorization",
				"Token token=\"" + MHAuthenticationHelper.getAccessToken() + "\""));
		return headers;
	}

	/**
	 * Redirects the user to the server's website to authorize the client to
	 * access the user's data
	 * 
	 * @param c
	 *            The current context
	 * 
	 * @param redirectUrl
	 *            The url to redirect once the authorization is complete.
	 * 
	 * @param clientId
	 *            The application specific client id for the mobile app
	 * 
	 * @param clientSecret
	 *            The application specific client secret for the mobile app
	 */
	public void login(Context c, String redirectUrl, String clientId,
			String clientSecret) throws MHHapiException {

		// Saved before opening the browser, because getAccessToken reads them back after the
		// redirect and fails without them.
		MHAuthenticationHelper.setRedirectURL(redirectUrl);
		MHAuthenticationHelper.setClientId(clientId);
		MHAuthenticationHelper.setClientSecret(clientSecret);

		// redirectUrl and clientId are appended without URL encoding, so they must not contain
		// characters that change the query, such as & or ?.
		String url = RenbeNex.getServerURL() + "/oauth/authorize"
				+ "?authorize=Yes&response_type=code"
				+ "&redirect_uri=" + redirectUrl
				+ "&client_id=" + clientId;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context,
		// and it is not set here, so c should be an Activity.
		c.startActivity(intent);

	}

	/**
	 * Retrieves the authorization code sent by the server and uses the
	 * code to generate the access token
	 * 
	 * @param c
	 *            The current context
	 * 
	 * @param uri
	 *            This contains the authorization code required to get the access
	 *            token
	 * 
	 * @throws MHHapiException
	 */
	protected MHLoginResponse getAccessToken(Context c, Uri uri)
			throws MHHapiException {

		String redirectUrl = MHAuthenticationHelper.getRedirectURL();
		String clientId = MHAuthenticationHelper.getClientId();
		String clientSecret = MHAuthenticationHelper.getClientSecret();

		// All three are written by login. Any of them is empty if login was never called or logout
		// has run since.
		if (TextUtils.isEmpty(redirectUrl) || TextUtils.isEmpty(clientId)
				|| TextUtils.isEmpty(clientSecret)) {
			return new MHLoginResponse(
					MHC.statusCode.LOGIN_CREDENTIALS_UNAVAILABLE,
					"Client credentials unavailable. Try logging in by calling the login method");
		}

		String authenticationCode = null;

		// Only a prefix match against the saved redirect URL is checked; any URI starting with it
		// is accepted.
		if (uri == null || !uri.toString().startsWith(redirectUrl)) {
			return new MHLoginResponse(MHC.statusCode.LOGIN_INVALID_URI,
					"Login failed.Try logging in again");
		}
		authenticationCode = uri.getQueryParameter("code");
		// A redirect without a code parameter is treated as the user refusing access.
		if (authenticationCode == null) {
			// User denied the permission
			return new MHLoginResponse(MHC.statusCode.LOGIN_ACCESS_DENIED_BY_USER,
					"User did not grant permission to the app."
							+ "Try logging in again");
		}
		String urlString = RenbeNex.getServerURL() + "/oauth/token";
		String requestType = MHC.http.POST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "authorization-code");
		params.put("authorize", "Yes");
		params.put("response_type",
				"code");
		params.put("redirect_uri", redirectUrl);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("code", authenticationCode);

		// No headers: no access token exists yet for an Authorization header.
		List<NameValuePair> headers = new ArrayList<NameValuePair>();

		MHHttpConnection connector = new MHHttpConnection();

		String response = connector.doRequest(urlString, requestType, params,
				headers, null);

		// A response missing any expected field throws JSON_EXCEPTION instead of returning a
		// failure response.
		return saveLoginInfo(c, response);
	}

	/**
	 * Uses the refresh token to get the new access token
	 * 
	 * @param c
	 *            The current context
	 * 
	 * @throws MHHapiException
	 */
	protected MHLoginResponse refreshAccessToken(Context c)
			throws MHHapiException {

		String redirectUrl = MHAuthenticationHelper.getRedirectURL();
		String clientId = MHAuthenticationHelper.getClientId();
		String clientSecret = MHAuthenticationHelper.getClientSecret();
		// Refreshing also requires a stored refresh token, which logout removes.
		String refreshToken = MHAuthenticationHelper.getRefreshToken();

		if (TextUtils.isEmpty(redirectUrl) || TextUtils.isEmpty(clientId)
				|| TextUtils.isEmpty(clientSecret)
				|| TextUtils.isEmpty(refreshToken)) {
			return new MHLoginResponse(
					MHC.statusCode.LOGIN_CREDENTIALS_UNAVAILABLE,
					"Client credentials unavailable. Try logging in by calling the login method");
		}

		String urlString = RenbeNex.getServerURL() + "/oauth/token";
		// Refresh uses POST like the code exchange, so the client secret and refresh token travel in
		// the body, not the URL. The refresh token is sent under the "code" key.
		String requestType = MHC.http.POST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type",
				"refresh-token");
		params.put("authorize", "Yes");
		params.put("response_type",
				"code");
		params.put("redirect_uri", redirectUrl);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("code", refreshToken);

		List<NameValuePair> headers = new ArrayList<NameValuePair>();

		MHHttpConnection connector = new MHHttpConnection();

		String response = connector.doRequest(urlString, requestType, params,
				headers, null);

		return saveLoginInfo(c, response);
	}

	/**
	 * Extracts the relevant parameters from the access token request response
	 * and stores them in MHAuthenticationHelper
	 * 
	 * @param c
	 *            The current context
	 * 
	 * @param response
	 *            The response string of the access token request
	 * 
	 * @throws MHHapiException
	 */
	protected static MHLoginResponse saveLoginInfo(Context c, String response)
			throws MHHapiException {
		JSONObject responseObject;

		// Fields are saved one at a time. If a later key is missing, the earlier ones are already
		// stored, e.g. a new access token next to the old refresh token.
		try {
			responseObject = new JSONObject(response);
			MHAuthenticationHelper.setAccessToken(responseObject
					.getString(MHC.jsonParams.ACCESS_TOKEN));
			MHAuthenticationHelper.setAccessTokenExpiryTime(responseObject
					.getLong(MHC.jsonParams.EXPIRES_IN));
			// Device clock in milliseconds when the token was saved.
			MHAuthenticationHelper.setAccessTokenUpdatedTime((new Date())
					.getTime());
			MHAuthenticationHelper.setRefreshToken(responseObject
					.getString(MHC.jsonParams.REFRESH_TOKEN));
			MHAuthenticationHelper.setUserId(responseObject
					.getString(MHC.jsonParams.USER_ID));
		} catch (JSONException e) {
			// The observer sees the parse error before it is rethrown with JSON_EXCEPTION.
			RenbeNex.notifyHandledException("saveLoginInfo", e);
			throw MHHapiException.getHapiException(e,
					MHC.statusCode.JSON_EXCEPTION);
		}
		return new MHLoginResponse(MHC.statusCode.SUCCESS, "Login Success");
	}

	/**
	 * Resets all the values stored in MHAuthenticationHelper
	 * 
	 * @throws MHHapiException
	 */
	public static void logout() throws MHHapiException {
		// Clears every key, including the redirect URL and client credentials, so login must run
		// again before getAccessToken or refreshAccessToken can succeed.
		SharedPreferences sp = RenbeNex.getContext().getSharedPreferences(
				MHAuthenticationHelper.USER_ACCOUNT_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.apply();
	}
}
