/*
 * Runs the OAuth authorization-code login against the server at MHC.url. login saves the client
 * settings through MHAuthenticationHelper and opens the authorize page in a browser.
 * getAccessToken or getAccessToken2 checks the callback Uri against the saved redirect URL, posts
 * the code to /oauth/token and hands the JSON reply to saveLoginInfo, which stores the tokens.
 * refreshAccessToken trades the stored refresh token the same way, and logout clears the whole
 * preferences file. As an MHAuthenticationManager the class also supplies the client id parameter
 * and token header for API requests.
 */
package org.renbenex.hapi.alpha.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.MHC;
import org.renbenex.hapi.alpha.MHHapiException;
import org.renbenex.hapi.alpha.http.MHHttpConnection;
import org.renbenex.hapi.alpha.util.MHIOUtil;

public class MHOAuthManager implements MHAuthenticationManager {
	
	private static final String tag = "HAPI MHOAuthManager : ";

	public MHOAuthManager() {}

	@Override
	public String getUserId() throws MHHapiException {
		return MHAuthenticationHelper.getUserId();
	}

	@Override
	public Map<String, String> getRequestParams() throws MHHapiException {
		Map<String, String> params = new HashMap<String, String>();
		// The client id is read from preferences, so it is an empty string until login has stored
		// one.
		params.put("client_id", MHAuthenticationHelper.getClientId());
		return params;
	}

	@Override
	public List<NameValuePair> getRequestHeaders() throws MHHapiException {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Content-Type", "application/json"));
		// The stored access token is wrapped in quotes, so a token abc123 gives the header value
		// Token token="abc123".
		headers.add(new BasicNameValuePair("Authorization", 
				"Token token=\"" + MHAuthenticationHelper.getAccessToken() + "\""));
		return headers;
	}

	
	
	
	
	/**
	 * <p>Authentication Methods</p> 
	 * */
	
	
	
	/**
	 * <p> Saves the app credentials onto the android device and opens
	 * the authorization page of the server in the browser </p>
	 * @param c Android context, preferably the Application context
	 * @param redirectUrl App callback url
	 * @param clientId App client id
	 * @param clientSecret App client secret
	 * */
	public static void login(Context c, String redirectUrl, String clientId, String clientSecret) throws MHHapiException {
		
		// The credentials are saved before the browser opens because getAccessToken reads them
		// back from preferences when the callback arrives.
		MHAuthenticationHelper.setRedirectURL(redirectUrl);
		MHAuthenticationHelper.setClientId(clientId);
		MHAuthenticationHelper.setClientSecret(clientSecret);
		
		/*Make a view Intent of the authorize url with the redirect url and the client id*/
    	String url = MHC.url.getServerUrl(true) + "/oauth/authorize?authorize=Yes&response_type=code&redirect_uri=" + Uri.encode(redirectUrl) + "&client_id=" + Uri.encode(clientId);
		
		// Uri.encode escapes the redirect URL and client id, so characters such as : / ? & inside
		// them cannot break the query string. The VIEW intent hands the page to a browser.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		
		//Launch the Intent
		c.startActivity(intent);
    }
	
	/**
	 * The user-facing failures return a response instead of throwing: 5001 when any saved
	 * credential is empty, 5003 when the Uri is null or does not start with the saved redirect
	 * URL, 5002 when it has no code parameter, and 5004 for a non-200 reply. Only URL, I/O and
	 * JSON errors throw, as 5203, 5202 and 5204.
	 */
	protected static MHLoginResponse getAccessToken(Context c, Uri uri) throws MHHapiException {
		
		String redirectUrl = MHAuthenticationHelper.getRedirectURL();
		String clientId = MHAuthenticationHelper.getClientId();
		String clientSecret = MHAuthenticationHelper.getClientSecret();
		
		if(TextUtils.isEmpty(redirectUrl) 
				|| TextUtils.isEmpty(clientId)
				|| TextUtils.isEmpty(clientSecret)) {
			
			return new MHLoginResponse(5001, "Client credentials unavailable. " +
					"Try logging in by calling the login method");
			
		}
		
		String authenticationCode = null;
		
		if(uri != null && uri.toString().startsWith(redirectUrl)) {
			
			authenticationCode = uri.getQueryParameter("code");
			
			// Logs only whether a code arrived, never the code itself.
			Log.v(tag, "authenticationCode received " + (authenticationCode != null));
			Log.v(tag, "Uri " + uri.getPath());
			
			if(authenticationCode == null) {
				return new MHLoginResponse(5002, "User did not grant permission to the app." +
						"Try logging in again");
			}
			
		}
		else {
			return new MHLoginResponse(5003, "Login failed." +
					"Try logging in again");
		}
		
		//The URL to which the POST request is sent
		URL url = null;
		HttpsURLConnection conn = null;
		
		try {
			
			url = new URL(MHC.url.getServerUrl(true) + "/oauth/token");
			
			// Form-encoded body; each value is URL-encoded, so a secret containing & or = cannot
			// split into extra fields.
			String params =
					"grant_type=" + URLEncoder.encode("authorization-code","UTF-8") + 
					"&authorize=" + URLEncoder.encode("Yes","UTF-8") + 
					"&response_type=" + URLEncoder.encode("code","UTF-8") + 
					"&redirect_uri=" + URLEncoder.encode(redirectUrl,"UTF-8") + 
					"&client_id=" + URLEncoder.encode(clientId,"UTF-8") + 
					"&client_secret=" + URLEncoder.encode(clientSecret,"UTF-8") + 
					"&code=" + URLEncoder.encode(authenticationCode,"UTF-8");

			//Configuring the connection
			conn = (HttpsURLConnection)url.openConnection();
			conn.setDoOutput(true);
			// Fixed-length mode needs the exact byte count; after URL encoding the body is plain
			// ASCII, so its byte length matches what is written below.
			conn.setFixedLengthStreamingMode(params.getBytes().length);

			//Post the parameters string to the server
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes());
			// Closing the stream completes the request body before getResponseCode waits for the
			// reply.
			out.close();

			//Response code from the server
			int httpStatus = conn.getResponseCode();
			
			Log.v(tag, "httpStatus " + httpStatus);

			// Only status 200 counts as success; any other status, including other 2xx codes,
			// returns 5004 without reading the body.
			if(httpStatus == HttpURLConnection.HTTP_OK) {
				//If success receive the response string from the server
				InputStream in = conn.getInputStream();
				
				// save the information from the response string
				return saveLoginInfo(c, MHIOUtil.getInputStreamAsString(in));
			}
			else {
				return new MHLoginResponse(5004, "Login failed with a http response code " + httpStatus);
			}

		} catch (MalformedURLException me) {
			// MalformedURLException is caught before IOException because it is a subclass of it;
			// this order is what gives it its own code, 5203.
			throw MHHapiException.getHapiException(me, 5203);
		} catch (IOException ioe) {
			throw MHHapiException.getHapiException(ioe, 5202);
		} finally {
			// Runs after both returns inside the try and after either exception, so the connection
			// is always released once opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
		
	}
	
	
	/**
	 * Same checks and codes as getAccessToken, but the POST goes through
	 * MHHttpConnection.doRequest with the parameters as a map and no extra headers, and its reply
	 * string goes straight to saveLoginInfo.
	 */
	protected static MHLoginResponse getAccessToken2(Context c, Uri uri) throws MHHapiException {
		
		String redirectUrl = MHAuthenticationHelper.getRedirectURL();
		String clientId = MHAuthenticationHelper.getClientId();
		String clientSecret = MHAuthenticationHelper.getClientSecret();
		
		if(TextUtils.isEmpty(redirectUrl) 
				|| TextUtils.isEmpty(clientId)
				|| TextUtils.isEmpty(clientSecret)) {
			
			return new MHLoginResponse(5001, "Client credentials unavailable. " +
					"Try logging in by calling the login method");
			
		}
		
		String authenticationCode = null;
		
		if(uri != null && uri.toString().startsWith(redirectUrl)) {
			
			authenticationCode = uri.getQueryParameter("code");
			if(authenticationCode == null) {
				return new MHLoginResponse(5002, "User did not grant permission to the app." +
						"Try logging in again");
			}
			
		}
		else {
			return new MHLoginResponse(5003, "Login failed." +
					"Try logging in again");
		}
		
		String urlString = MHC.url.getServerUrl(true) + "/oauth/token";
		String requestType = "POST";
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "authorization-code");
		params.put("authorize", "Yes");
		params.put("response_type", "code");
		params.put("redirect_uri", redirectUrl);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("code", authenticationCode);
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		MHHttpConnection connector = new MHHttpConnection();
		String response = connector.doRequest(urlString, requestType, params, headers, null);
		
		return saveLoginInfo(c, response);
		
	}
	
	/**
	 * Also needs a stored refresh token, else it returns 5001. It sends that token as the code
	 * parameter with grant_type refresh-token, using GET, and saves the reply like a fresh login,
	 * replacing every stored token.
	 */
	protected static MHLoginResponse refreshAccessToken(Context c) throws MHHapiException {
		
		String redirectUrl = MHAuthenticationHelper.getRedirectURL();
		String clientId = MHAuthenticationHelper.getClientId();
		String clientSecret = MHAuthenticationHelper.getClientSecret();
		String refreshToken = MHAuthenticationHelper.getRefreshToken();
		
		if(TextUtils.isEmpty(redirectUrl) 
				|| TextUtils.isEmpty(clientId)
				|| TextUtils.isEmpty(clientSecret)
				|| TextUtils.isEmpty(refreshToken)) {
			
			return new MHLoginResponse(5001, "Client credentials unavailable. " +
					"Try logging in by calling the login method");
			
		}
		
		String urlString = MHC.url.getServerUrl(true) + "/oauth/token";
		String requestType = "GET";
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "refresh-token");
		params.put("authorize", "Yes");
		params.put("response_type", "code");
		params.put("redirect_uri", redirectUrl);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("code", refreshToken);
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		MHHttpConnection connector = new MHHttpConnection();
		String response = connector.doRequest(urlString, requestType, params, headers, null);
		
		return saveLoginInfo(c, response);
		
	}
	
	/**
     * <p>Saves the login information sent by the OAuth server in the SharedPreferences
     * Sets the time at which the accesstoken is updated</p>
     * 
     * @return Status code indicating login success [0]
     * @param c The android context, preferably the application context
     * @param responseString
     * 	The server response string which has to be saved
     * */
    protected static MHLoginResponse saveLoginInfo(Context c, String responseString) throws MHHapiException {
    	
    	Log.v(tag, "saveLoginInfo responseString received");
    	
    	try {
    		// getString and getLong throw JSONException on a missing or mistyped field, which is
    		// reported as code 5204; fields are written in order, so a failure partway leaves the
    		// earlier ones already stored.
    		JSONObject responseObject = new JSONObject(responseString);
    		
    		MHAuthenticationHelper.setAccessToken(responseObject.getString("access_token"));
    		MHAuthenticationHelper.setAccessTokenExpiryTime(responseObject.getLong("expires_in"));
    		// The local save time is recorded in milliseconds since the epoch, next to the
    		// server's expires_in value.
    		MHAuthenticationHelper.setAccessTokenUpdatedTime(new Date().getTime());
    		MHAuthenticationHelper.setRefreshToken(responseObject.getString("refresh_token"));
    		MHAuthenticationHelper.setUserId(responseObject.getString("user_id"));
    		
    		return new MHLoginResponse(0, "Login Success");
    	} catch (JSONException e) {
			throw MHHapiException.getHapiException(e, 5204);
		}
    	
    }
	
	/**
	 * Clears every key in the account file, including client id, secret and redirect URL, so login
	 * must run again before getAccessToken or refreshAccessToken can succeed; commit writes
	 * synchronously, unlike the helper's apply.
	 */
	public static void logout(Context c) throws MHHapiException {
		
		SharedPreferences sp = MHApiInitializer.getContext().getSharedPreferences(MHAuthenticationHelper.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();

	}
	
	
	
}
