package org.renbenex.hapi.alpha.http;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.renbenex.hapi.alpha.util.MHIOUtil;

/**
 * Sends requests for a user's vitals to the HAPI server.
 */

public class MHNetworkHandler {
	
	private static final String tag = "HAPI MHNetworkHandler : ";
	
	private static final String URL_SERVER_PRODUCTION_HTTP = "http://api.service.example";
	
	private static final String URL_SERVER_PRODUCTION_HTTPS = "https://api.service.example";
	
	/** Utility method to get the URL to connect to HAPI Server */
	protected final static String getServerUrl(boolean isHttps) {
		String serverUrl = null;
		if(isHttps) {
			serverUrl = URL_SERVER_PRODUCTION_HTTPS;
		} else {
			serverUrl = URL_SERVER_PRODUCTION_HTTP;
		}
		return serverUrl;
	}
	
	public static String doGet(String paramString,
							   String accessToken,
							   long userId) throws MHNetworkException{
		
			HttpURLConnection conn = null;
			try {
				
				// The request always goes over HTTPS. The parameter string is appended after "?"
				// as is, so it must already be URL-encoded; an empty string still leaves the
				// trailing "?".
				URL url = new URL(getServerUrl(true) + "/v1/users/" + userId + "/vitals" + "?" + paramString);
				
				conn = (HttpURLConnection) url.openConnection();
				
				conn.setRequestProperty("Content-Type","application/json");
				conn.setRequestProperty("Authorization","Token token=" + accessToken);
				conn.setRequestMethod("GET");

				// Reading the status sends the request, so the headers and method have to be set
				// before this call.
				int httpStatus = conn.getResponseCode();
				
				Log.v(tag, "httpStatus " + httpStatus);
				
				// Only 200 counts as success; other 2xx codes such as 201 or 204 also throw.
				if(httpStatus != HttpURLConnection.HTTP_OK){
					throw new MHNetworkException("http request failed with a response code " + httpStatus);
				}
				
				return MHIOUtil.getInputStreamAsString(conn.getInputStream());
			
			} catch (MalformedURLException me) {
				throw MHNetworkException.getMHNetworkException(me);
			}  catch (IOException ioe) {
				throw MHNetworkException.getMHNetworkException(ioe);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
	}
	
	/**
	 * Utility method to send a request of the given type to the HAPI Server
	 * and receive the response. The parameter string goes in the query, and
	 * for non-GET requests the body is written as the request body.
	 * 
	 * @param requestType HTTP method
	 * @param paramString query parameters
	 * @return response body
	 * @throws MHNetworkException 
	 */
	public static String request(String requestType,
							     String paramString, 
							     String accessToken, 
							     String body, 
							     long userId)
							     throws MHNetworkException {
		
		URL url = null;
		HttpURLConnection conn = null;
		
		try {
			
			url = new URL(getServerUrl(true) + "/v1/users/" + userId + "/vitals" + "?" + paramString);
			Log.v(tag, "url : " + url.toString());
			Log.v(tag, "params : " + paramString);
			Log.v(tag, "userId : " + userId);
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type","application/json");
			conn.setRequestProperty("Authorization", "Token token=" + accessToken);
			// An unsupported method name makes this throw ProtocolException, which is rethrown as
			// MHNetworkException.
			conn.setRequestMethod(requestType);
			
			if(!requestType.equals("GET")){
				conn.setDoOutput(true);
				// The fixed length must be set before getOutputStream and must equal the bytes
				// written. Both calls use the same default-charset encoding, so "a=1" gives 3.
				conn.setFixedLengthStreamingMode(body.getBytes().length);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes());
				out.close();
			}

			int httpStatus = conn.getResponseCode();
			Log.v(tag, "httpStatus " + httpStatus);
			
			if(httpStatus != HttpURLConnection.HTTP_OK){
				throw new MHNetworkException("http request failed with a response code " + httpStatus);
			}
			
			return MHIOUtil.getInputStreamAsString(conn.getInputStream());
			
		} catch (MalformedURLException me) {
			throw MHNetworkException.getMHNetworkException(me);
		}  catch (IOException ioe) {
			throw MHNetworkException.getMHNetworkException(ioe);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
	}

	
}
