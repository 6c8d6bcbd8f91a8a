/*
 * Runs an OAuth-style login against the server and keeps the result in the shared preferences file
 * that MHAuthenticationUtil reads. login stores the redirect URL and client credentials, then
 * opens the authorize page. When the app receives the redirect, getAccessToken checks the URI,
 * takes its code and trades it at the token endpoint. refreshAccessToken makes the same request
 * using the stored refresh token, and both pass the reply to saveLoginInfo. Caught failures come
 * back as MHLoginResponse codes in the 5000 range, and logout wipes the whole file.
 */
package org.renbenex.hapi.alpha.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.MHHapiException;
import org.renbenex.hapi.alpha.util.MHDateUtil;
import org.renbenex.hapi.alpha.util.MHIOUtil;

public class MHLoginClient{

	
	private final static String tag = "HAPI MHLoginClient : ";
	
	/**
	 * Use this method to login if either the redirectUrl, clientId of clientSecret are changed or if the user's
	 * tokens are not already cached .
	 * 
	 * Generates a code. Redirects to redirectUrl with additional parameters(code=) appended to the query of the redirectUrl.
	 *  
	 * @param c
	 * @param redirectUrl The url to which the user should be redirected. This should be your previously defined scheme.
	 * @param clientId	The client id set on the server.
	 * @param clientSecret The client password set on the server.
	 */
	
	public final static void login(final Context c, final String redirectUrl, final String clientId, final String clientSecret){

		
		// The credentials are committed before the browser opens, because getAccessToken reads all
		// three back from the file later and returns 5001 if any of them is missing.
		SharedPreferences sp = c.getSharedPreferences(MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(MHAuthenticationUtil.REDIRECT_URL, redirectUrl);
		editor.putString(MHAuthenticationUtil.CLIENT_ID, clientId);
		editor.putString(MHAuthenticationUtil.CLIENT_SECRET, clientSecret);
		editor.commit();
		// The URL asks for authorize=Yes and response_type=code. Uri.encode escapes the two values
		// the caller supplies, so a ':' or '/' in the redirect URL arrives as %3A or %2F.
		String url = MHAuthenticationUtil.getServerUrl(true) + "/oauth/" + "authorize?"
				+ MHApiHandler.httpParams.AUTHORIZE_+"Yes&"+MHApiHandler.httpParams.RESPONSE_TYPE_+"code&"
				+MHApiHandler.httpParams.REDIRECT_URI_+Uri.encode(redirectUrl)+"&"+MHApiHandler.httpParams.CLIENT_ID_+Uri.encode(clientId);
		// ACTION_VIEW hands the URL to whichever app handles it, and the method returns without
		// waiting for the user.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		c.startActivity(intent);

	}

	/**
	 * Takes the URI the app received on its redirect. It returns 5001 when credentials are
	 * missing, 5003 when the URI is null or does not start with the stored redirect URL, and 5002
	 * when there is no code. A non-200 token reply gives 5004, a URL error gives 5203 and an I/O
	 * error gives 5202; otherwise it returns whatever saveLoginInfo returns.
	 */
	protected final static MHLoginResponse getAccessToken(final Context c, final Uri uri){
		// Retrieve Redirect Url, Client Id and Client Secret from SharedPreferences
		SharedPreferences sp = c.getSharedPreferences(MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		String redirectUrl = sp.getString(MHAuthenticationUtil.REDIRECT_URL, null);
		String clientId = sp.getString(MHAuthenticationUtil.CLIENT_ID, null );
		String clientSecret = sp.getString(MHAuthenticationUtil.CLIENT_SECRET, null);
		
		if(redirectUrl == null || clientId == null || clientSecret == null ){
			return new MHLoginResponse(5001, "Client credentials unavailable. Try logging in by calling the login method");
		}
		else{
			// Check if the login is called from the correct redirectUrl
			String authenticationCode = null;
			// The prefix check ties the URI to the redirect URL that login saved. If the URI has
			// no code parameter, getQueryParameter gives null, which leads to the 5002 response.
			if (uri != null && uri.toString().startsWith(redirectUrl)) {
				// query parameter contains a code.
				authenticationCode = uri.getQueryParameter("code");
				Log.v(tag, "authenticationCode received " + (authenticationCode != null));
			}
			else 
				return new MHLoginResponse(5003, "Login failed.Try logging in again");
			if(authenticationCode == null)
				return new MHLoginResponse(5002, "User did not grant permission to the app.Try logging in again");
			else
			{

				URL url = null;
				HttpsURLConnection conn = null;
				try {
					url = new URL(MHAuthenticationUtil.getServerUrl(true) + "/oauth/token");
					// The form body is URL-encoded key=value pairs joined by '&'. The code from
					// the redirect is sent as code=, alongside the stored redirect URL, client id
					// and secret.
					String parameters = MHApiHandler.httpParams.GRANT_TYPE_+URLEncoder.encode("authorization-code", "UTF-8")+"&"
							+ MHApiHandler.httpParams.AUTHORIZE_+URLEncoder.encode("Yes", "UTF-8")+"&" 
							+ MHApiHandler.httpParams.RESPONSE_TYPE_+URLEncoder.encode("code", "UTF-8")+"&"
							+ MHApiHandler.httpParams.REDIRECT_URI_+URLEncoder.encode(redirectUrl, "UTF-8")+"&"
							+ MHApiHandler.httpParams.CLIENT_ID_+URLEncoder.encode(clientId, "UTF-8")+"&"
							+ MHApiHandler.httpParams.CLIENT_SECRET_+URLEncoder.encode(clientSecret, "UTF-8")+"&"
							+ MHApiHandler.httpParams.CODE_+URLEncoder.encode(authenticationCode, "UTF-8");

					conn = (HttpsURLConnection)url.openConnection();
					conn.setDoOutput(true);
					// The length comes from the same getBytes() conversion that is written next,
					// so the declared and sent byte counts agree.
					conn.setFixedLengthStreamingMode(parameters.getBytes().length);
					OutputStream out = conn.getOutputStream();
					out.write(parameters.getBytes());
					out.close();
					int httpStatus = conn.getResponseCode();
					Log.v(tag,"httpStatus " + httpStatus);
					if(httpStatus == HttpURLConnection.HTTP_OK){
						InputStream in = conn.getInputStream();
						// Only a 200 reply reaches saveLoginInfo, and its result, either success
						// or a JSON failure, becomes the login result.
						return saveLoginInfo(c, in);
					}
					else{
						return new MHLoginResponse(5004,"Login failed with a http response code " + httpStatus);
					}
				} catch (MalformedURLException me) {
					me.printStackTrace();
					return new MHLoginResponse(5203,"", MHHapiException.getHapiException(me));
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return new MHLoginResponse(5202,"", MHHapiException.getHapiException(ioe));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}
		
	}
	
	/**
	 * Get new access token from the server. 
	 * 
	 * @param c
	 * @return MHLoginResponse
	 */
	protected final static MHLoginResponse refreshAccessToken(final Context c){
		// Retrieve Redirect Url, Client Id and Client Secret from SharedPreferences
		SharedPreferences sp = c.getSharedPreferences(MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		String redirectUrl = sp.getString(MHAuthenticationUtil.REDIRECT_URL, null);
		String clientId = sp.getString(MHAuthenticationUtil.CLIENT_ID, null );
		String clientSecret = sp.getString(MHAuthenticationUtil.CLIENT_SECRET, null);
		
		String refreshToken = sp.getString(MHAuthenticationUtil.REFRESH_TOKEN, null);

		// The refresh token must also be present, and only saveLoginInfo writes it, so without an
		// earlier successful login this returns 5001.
		if(redirectUrl == null || clientId == null || clientSecret == null || refreshToken == null){
			return new MHLoginResponse(5001, "Client credentials unavailable. Try logging in by calling the login method");
		}
		else{
				URL url = null;
				HttpsURLConnection conn = null;
				try {
					url = new URL(MHAuthenticationUtil.getServerUrl(true) + "/oauth/token");
					// Matches the code exchange, except that grant_type is refresh-token and the
					// code= field carries the stored refresh token.
					String parameters = MHApiHandler.httpParams.GRANT_TYPE_+URLEncoder.encode("refresh-token", "UTF-8")+"&"
							+ MHApiHandler.httpParams.AUTHORIZE_+URLEncoder.encode("Yes", "UTF-8")+"&" 
							+ MHApiHandler.httpParams.RESPONSE_TYPE_+URLEncoder.encode("code", "UTF-8")+"&"
							+ MHApiHandler.httpParams.REDIRECT_URI_+URLEncoder.encode(redirectUrl, "UTF-8")+"&"
							+ MHApiHandler.httpParams.CLIENT_ID_+URLEncoder.encode(clientId, "UTF-8")+"&"
							+ MHApiHandler.httpParams.CLIENT_SECRET_+URLEncoder.encode(clientSecret, "UTF-8")+"&"
							+ MHApiHandler.httpParams.CODE_+URLEncoder.encode(refreshToken, "UTF-8");

					conn = (HttpsURLConnection)url.openConnection();
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(parameters.getBytes().length);
					OutputStream out = conn.getOutputStream();
					out.write(parameters.getBytes());
					out.close();
					int httpStatus = conn.getResponseCode();
					Log.v(tag,"httpStatus " + httpStatus);
					if(httpStatus == HttpURLConnection.HTTP_OK){
						InputStream in = conn.getInputStream();
						// A successful refresh overwrites the access token, refresh token, expiry,
						// update time and user id through saveLoginInfo.
						return saveLoginInfo(c, in);
					}
					else{
						return new MHLoginResponse(5004,"Login failed with a http response code " + httpStatus);
					}
				} catch (MalformedURLException me) {
					me.printStackTrace();
					return new MHLoginResponse(5203,"", MHHapiException.getHapiException(me));
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return new MHLoginResponse(5202,"", MHHapiException.getHapiException(ioe));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}
	
	/**
	 * 
	 * @param c Context
	 * @param in InputStream	 
	 * 
	 * @return MHLoginResponse 3 parameters i.e RenbeNex status code; a user readable type; an instance of MHHapiException.getHapiException(e)
	 */

	protected final static MHLoginResponse saveLoginInfo(final Context c,final InputStream in){
			
		String responseString = MHIOUtil.getInputStreamAsString(in);
		Log.v(tag, "saveLoginInfo response received");
			try {
				
				// getString and getLong throw JSONException when their key is missing, and commit
				// runs only after all four keys are read. A partial reply therefore stores nothing
				// and yields 5204.
				JSONObject responseObject = new JSONObject(responseString);
				SharedPreferences sp = c.getSharedPreferences(MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				String accessToken  = responseObject.getString("access_token");
				editor.putString(MHAuthenticationUtil.ACCESS_TOKEN, accessToken);
				editor.putLong(MHAuthenticationUtil.ACCESS_TOKEN_EXPIRY_TIME, responseObject.getLong("expires_in"));
				// The current time in milliseconds is stored with the expiry so that
				// isAccessTokenExpired can measure the token's age from it.
				editor.putLong(MHAuthenticationUtil.ACCESS_TOKEN_UPDATED_TIME, System.currentTimeMillis());
				String refreshToken = responseObject.getString("refresh_token");
				editor.putString(MHAuthenticationUtil.REFRESH_TOKEN, refreshToken);
				long userId = responseObject.getLong("user_id");
				editor.putLong(MHAuthenticationUtil.USER_ID, userId);
				editor.commit();
				return new MHLoginResponse(5000, "Login Success");
				}
				
			 catch (JSONException e) {
				e.printStackTrace();
				return new MHLoginResponse(5204, "Login Unsuccessful because of JSON Exception", MHHapiException.getHapiException(e));
			}
				
	}

	public static void logout(final Context c){
		SharedPreferences sp = c.getSharedPreferences(MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		// clear removes every key in the file, so credentials, redirect URL, tokens and user id
		// all go, and getUserId falls back to -1.
		editor.clear();
		editor.commit();
	}
	
	public final static boolean isAccessTokenExpired(final Context c){
		SharedPreferences sp = c.getSharedPreferences(MHAuthenticationUtil.USER_ACCOUNT_FILE, Context.MODE_PRIVATE);
		long tokenUpdatedTime = sp.getLong(MHAuthenticationUtil.ACCESS_TOKEN_UPDATED_TIME, -1);
		long expiryDuration = sp.getLong(MHAuthenticationUtil.ACCESS_TOKEN_EXPIRY_TIME, -1);
		// The stored expires_in is multiplied by 1000 to match the millisecond update time, so a
		// value of 3600 becomes 3600000. A missing update time reads as -1 and counts as expired.
		if(tokenUpdatedTime < 0 || MHDateUtil.hasTimeElapsed(tokenUpdatedTime, (expiryDuration * 1000)))
			return true;
		else{
			return false;
		} 
	}
	
}
