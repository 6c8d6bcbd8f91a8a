/*
 * Sends one HTTP request through HttpURLConnection and returns the response body as text when the
 * status is 200. Query parameters go into the URL, headers become request properties, and requests
 * other than GET send the body with a fixed length. Failures become MHHapiException with codes
 * 5205, 5203 or 5202. doRequest is synchronized, so calls on the same instance run one at a time.
 */
package org.renbenex.hapi.alpha.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.renbenex.hapi.alpha.MHHapiException;
import org.renbenex.hapi.alpha.util.MHHttpUtil;
import org.renbenex.hapi.alpha.util.MHIOUtil;

public class MHHttpConnection {
	private static final String tag = "HAPI MHHttpConnection : ";

	public synchronized String doRequest(String aURL, String aRequestType,
			Map<String, String> aParams, List<NameValuePair> aHeaders,
			String aBody)
			throws MHHapiException {
		
		Log.v(tag, "\n\n");
		Log.v(tag, "doRequest : threadId : " + android.os.Process.myTid());
		Log.v(tag, "doRequest : URL " + aURL);
		Log.v(tag, "doRequest : requestType " + aRequestType);
		Log.v(tag, "doRequest : params "+MHHttpUtil.convertToString(aParams));
		if(aHeaders != null && aHeaders.size() > 0){
			// header values may carry auth tokens, so only the names are logged
			StringBuilder headerNames = new StringBuilder();
			for (NameValuePair header : aHeaders) {
				headerNames.append(header.getName()).append(' ');
			}
			Log.v(tag, "doRequest : headers " + headerNames.toString().trim());
		}else{
			Log.v(tag, "doRequest : headers none");
		}
		Log.v(tag, "doRequest : body " + aBody);
		
		Log.v(tag, "");
		HttpURLConnection conn = null;
		try {
			// The "?" is added even when there are no parameters; the query text comes from
			// MHHttpUtil.convertToString.
			URL url = new URL(aURL + "?" + MHHttpUtil.convertToString(aParams));

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(aRequestType);

			if (aHeaders != null && aHeaders.size() > 0) {
				for (NameValuePair header : aHeaders) {
					conn.setRequestProperty(header.getName(),
							header.getValue());
				}
			}

			if (!aRequestType.equalsIgnoreCase("GET")) {

				if (!TextUtils.isEmpty(aBody)) {

					// The length is the byte count in the platform default charset, the same
					// encoding used by the write below, so the declared length matches the bytes
					// sent.
					conn.setFixedLengthStreamingMode(aBody.getBytes().length);

					if (!aRequestType.equalsIgnoreCase("DELETE")) {
						conn.setDoOutput(true);
					}
					OutputStream out = conn.getOutputStream();
					out.write(aBody.getBytes());
				} else {
					// A request other than GET with an empty or null body is sent with a content
					// length of 0.
					conn.setFixedLengthStreamingMode(0);
				}
			}
			int httpStatus = conn.getResponseCode();
			// Only 200 counts as success; other 2xx codes such as 201 or 204 throw with code 5205.
			if (httpStatus == HttpURLConnection.HTTP_OK) {
				String response = MHIOUtil.getInputStreamAsString(conn
						.getInputStream());
				Log.v(tag, "doRequest : " + "threadId : " +	android.os.Process.myTid() + " : response : "
						+ (TextUtils.isEmpty(response.trim()) ? " empty response " : response));
				return response;
			} else {
				Log.v(tag, "response code is not valid "
						+httpStatus);
				MHHapiException e = new MHHapiException(
						"http request failed with a response code "
								+ httpStatus);
				// 5205: http request failed
				e.setMHExceptionCode(5205);
				throw e;
			}

		} catch (MalformedURLException me) {
			Log.v(tag, " MalformedURLException ", me);
			// 5203: malformed url
			throw MHHapiException.getHapiException(me,
					5203);
		} catch (IOException ioe) {
			Log.v(tag, "IOException ", ioe);
			// 5202: io failure
			throw MHHapiException.getHapiException(ioe,
					5202);
		} finally {
			// Runs on every path, including the success return and each thrown exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
