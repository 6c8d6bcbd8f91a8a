/*
 * Sends a user's health data records to the server and fetches them back. Each call first reads
 * the user id, client id and access token that login stored in shared preferences through
 * MHAuthenticationUtil, so these methods depend on a completed login. The save methods sort
 * records by whether they carry a renbenex id: records without one are created and records with
 * one are updated. Batches go through post and put, which write the records as one JSON array to
 * the user's vitals URL, while the read methods build a query string and leave the GET request to
 * MHNetworkHandler.
 */
package org.renbenex.hapi.alpha.account;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.renbenex.hapi.alpha.MHHapiException;
import org.renbenex.hapi.alpha.http.MHNetworkException;
import org.renbenex.hapi.alpha.http.MHNetworkHandler;
import org.renbenex.hapi.alpha.util.MHIOUtil;

/**
 * Call Create , read , update health data.
 */

public class MHApiHandler {
	private static final String tag = "HAPI MHDataHandler : ";

	/**
	 * Each query key ends in '=' so a value can be appended directly, as in CLIENT_ID_ + id giving
	 * client_id=id. MHLoginClient builds its OAuth requests from the same constants, and the
	 * method names are passed to setRequestMethod.
	 */
	interface httpParams {
		public static final String GRANT_TYPE_ = "grant_type=";
		public static final String AUTHORIZE_ = "authorize=";
		public static final String RESPONSE_TYPE_ = "response_type=";
		public static final String REDIRECT_URI_ = "redirect_uri=";
		public static final String CLIENT_ID_ = "client_id=";
		public static final String CLIENT_SECRET_ = "client_secret=";
		public static final String CODE_ = "code=";
		public static final String GET = "GET";
		public static final String PUT = "PUT";
		public static final String POST = "POST";
		public static final String DELETE = "DELETE";
	}

	/**
	 * Create a new health data instance or edit an existing one/ मौजूदा health
	 * data डेटा में परिवर्तन करें या नया डेटा दर्ज करें
	 * 
	 * @param c
	 * @param healthDataList
	 * @return
	 */

	public static String save(Context c, List<MHHealthData> healthDataList) {
		// A null or empty list returns before any preference or network access.
		if (healthDataList == null || healthDataList.size() == 0)
			return null;
		JSONArray healthDataCreateArray = new JSONArray();
		JSONArray healthDataUpdateArray = new JSONArray();
		// Items with no renbenex id are new and are collected for POST. Items that have one are
		// collected for PUT. Each group goes out as a single request, with creates sent before
		// updates.
		for (MHHealthData userData : healthDataList) {
			if (userData.getRenbenexId() == null) {
				healthDataCreateArray.put(userData.toJSONObject());
			} else {
				healthDataUpdateArray.put(userData.toJSONObject());
			}
		}
		// Empty groups are skipped, so a list of only new records makes one POST and no PUT.
		if (healthDataCreateArray.length() > 0)
			post(c, healthDataCreateArray);
		if (healthDataUpdateArray.length() > 0)
			put(c, healthDataUpdateArray);
		return null;
	}

	/**
	 * Create a new health data instance or edit an existing one.
	 * 
	 * @param c
	 * @param healthData
	 * @return
	 * @throws MHNetworkException
	 */
	public static String save(Context c, MHHealthData healthData)
			throws MHNetworkException {
		// Same split as the list version: no renbenex id means create, otherwise update. Always
		// returns null.
		if (healthData.getRenbenexId() == null) {
			// A single new record goes out through create and MHNetworkHandler.request rather than
			// through the batch post that the list version uses.
			create(c, healthData);

		} else {
			update(c, healthData);
		}
		return null;
	}

	/**
	 * 
	 * @param c
	 * @param start_date
	 *            Date in the format "yyyy-MM-dd"
	 * @param end_date
	 *            Date in the format "yyyy-MM-dd"
	 * @param field_names
	 * @return
	 * @throws MHNetworkException
	 */
	public static String read(Context c, String start_date, String end_date,
			JSONArray field_names) throws MHNetworkException {
		long userId = MHAuthenticationUtil.getUserId(c);
		String clientId = MHAuthenticationUtil.getClientId(c);
		String accessToken = MHAuthenticationUtil.getAccessToken(c);
		// The values go in as given, so a field_names array holding "weight" appears as
		// field_names=["weight"], which is the JSON text from JSONArray.toString. The two date
		// strings follow in the yyyy-MM-dd form that the javadoc asks for.
		String parameters = httpParams.CLIENT_ID_ + clientId + "&field_names="
				+ field_names.toString() + "&start_date=" + start_date
				+ "&end_date=" + end_date;
		return MHNetworkHandler.doGet(parameters, accessToken, userId);

	}

	/**
	 * 
	 * @param c
	 * @param field_names
	 * @return
	 * @throws MHNetworkException
	 */
	public static String read(Context c, JSONArray field_names)
			throws MHNetworkException {
		long userId = MHAuthenticationUtil.getUserId(c);
		String clientId = MHAuthenticationUtil.getClientId(c);
		String accessToken = MHAuthenticationUtil.getAccessToken(c);
		String parameters = httpParams.CLIENT_ID_ + clientId + "&field_names="
				+ field_names.toString();
		return MHNetworkHandler.doGet(parameters, accessToken, userId);

	}

	/**
	 * Sends one record, serialized by MHHealthData.toString as a JSON object, through
	 * MHNetworkHandler.request with POST, the client_id query, and the stored token and user id.
	 * It then returns null.
	 */
	protected static String create(Context c, MHHealthData healthData)
			throws MHNetworkException {
		long userId = MHAuthenticationUtil.getUserId(c);
		String clientId = MHAuthenticationUtil.getClientId(c);
		String accessToken = MHAuthenticationUtil.getAccessToken(c);
		String parameters = httpParams.CLIENT_ID_ + clientId;
		String body = healthData.toString();
		MHNetworkHandler.request(httpParams.POST, parameters, accessToken, body,
				userId);

		return null;
	}

	protected static String update(Context c, MHHealthData healthData) {
		return null;
	}

	/**
	 * Sends a batch of new records in one POST and returns a string. On HTTP 200 this is the
	 * response body; otherwise it is a JSON error or a serialized MHLoginResponse.
	 */
	protected static String post(Context c, JSONArray healthDataArray) {
		long userId = MHAuthenticationUtil.getUserId(c);
		String clientId = MHAuthenticationUtil.getClientId(c);

		// getUserId yields -1 when no user id is stored, so a negative id means no login has
		// completed. These checks return before any connection is opened.
		if (userId < 0) {
			return "{\"status_code\":1,\"error_message\":\"User hasn't logged in. Please login\"}";
		} else if (clientId == null) {
			return "{\"status_code\":1,\"error_message\":\"Client Id unavailable\"}";
		} else {

			URL url = null;
			HttpsURLConnection conn = null;
			try {
				String requestParams = httpParams.CLIENT_ID_
						+ URLEncoder.encode(clientId, "UTF-8");
				// The URL has the form /users/{userId}/vitals/v1 with client_id in the query, so
				// userId 42 gives ".../users/42/vitals/v1?client_id=...". The body is the array.
				url = new URL(MHAuthenticationUtil.getServerUrl(true) + "/users/"
						+ userId + "/vitals/v1?" + requestParams);
				// The JSON text is encoded as UTF-8 once, so the length below counts bytes rather
				// than characters. For example, a value containing 'é' adds two bytes for that one
				// character.
				byte[] body = healthDataArray.toString().getBytes("UTF-8");
				conn = (HttpsURLConnection) url.openConnection();
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Authorization", "Token token="
						+ MHAuthenticationUtil.getAccessToken(c));
				conn.setRequestMethod(httpParams.POST);
				conn.setDoOutput(true);
				// The fixed length must equal the bytes written below.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				int httpStatus = conn.getResponseCode();
				Log.v(tag, "httpStatus " + httpStatus);
				if (httpStatus == HttpURLConnection.HTTP_OK) {
					return MHIOUtil
							.getInputStreamAsString(conn.getInputStream());
				} else {
					// A non-200 reply is not read, so the caller gets only a generic
					// MHLoginResponse with status 0 and an empty message.
					return new MHLoginResponse(0, "").toString();
				}
			} catch (MalformedURLException me) {
				// The original stack trace is copied onto a plain Throwable, which becomes the
				// cause of the MHHapiException. This way the returned error still shows where the
				// failure happened.
				Throwable t = new Throwable();
				t.setStackTrace(me.getStackTrace());

				MHHapiException e = new MHHapiException(me.getMessage(), t);
				me.printStackTrace();

				return new MHLoginResponse(0, "", e).toString();
			} catch (IOException ioe) {
				Throwable t = new Throwable();
				t.setStackTrace(ioe.getStackTrace());

				MHHapiException e = new MHHapiException(ioe.getMessage(), t);
				ioe.printStackTrace();
				return new MHLoginResponse(0, "", e).toString();
			} finally {
				// disconnect runs on every path through the try, including the returns inside it,
				// and it runs after the response body has already been read into a string.
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	}

	/**
	 * Works like post but for records that already have a renbenex id. It uses the same checks,
	 * URL, headers and error handling, with the PUT method and a plain HttpURLConnection
	 * reference.
	 */
	protected static String put(Context c, JSONArray healthDataArray) {
		long userId = MHAuthenticationUtil.getUserId(c);
		String clientId = MHAuthenticationUtil.getClientId(c);

		if (userId < 0) {
			return "{\"status_code\":1,\"error_message\":\"User hasn't logged in. Please login\"}";
		} else if (clientId == null) {
			return "{\"status_code\":1,\"error_message\":\"Client Id unavailable\"}";
		} else {

			URL url = null;
			HttpURLConnection conn = null;
			try {
				String requestParams = httpParams.CLIENT_ID_
						+ URLEncoder.encode(clientId, "UTF-8");
				url = new URL(MHAuthenticationUtil.getServerUrl(true) + "/users/"
						+ userId + "/vitals/v1?" + requestParams);
				byte[] body = healthDataArray.toString().getBytes("UTF-8");
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Authorization", "Token token="
						+ MHAuthenticationUtil.getAccessToken(c));
				conn.setRequestMethod(httpParams.PUT);
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				int httpStatus = conn.getResponseCode();
				Log.v(tag, "httpStatus " + httpStatus);
				if (httpStatus == HttpURLConnection.HTTP_OK) {
					return MHIOUtil
							.getInputStreamAsString(conn.getInputStream());
				} else {
					return new MHLoginResponse(0, "").toString();
				}
			} catch (MalformedURLException me) {
				Throwable t = new Throwable();
				t.setStackTrace(me.getStackTrace());

				MHHapiException e = new MHHapiException(me.getMessage(), t);
				me.printStackTrace();

				return new MHLoginResponse(0, "", e).toString();
			} catch (IOException ioe) {
				Throwable t = new Throwable();
				t.setStackTrace(ioe.getStackTrace());

				MHHapiException e = new MHHapiException(ioe.getMessage(), t);
				ioe.printStackTrace();
				return new MHLoginResponse(0, "", e).toString();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	}

}
