/*
 * Sends HTTP requests through HttpURLConnection and returns the response body. The static
 * requestDataAsBytes does the work. For GET and DELETE it puts params in the query string. For a
 * POST with no body it turns params into a JSON body. It writes any body for methods other than
 * GET, returns the bytes on status 200 or 302, and throws MHHapiException otherwise. Instances
 * hold the request pieces set through the setters and pass them to that method, either
 * synchronously through doRequest or on a background thread with the result handed to a listener.
 * doMultiPartPost builds a multipart/form-data body by hand from text parameters and file parts.
 */
package org.renbenex.hapi.http;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.hapi.util.MHHttpUtil;
import org.renbenex.hapi.util.MHIOUtil;

public class MHHttpConnection {

	/**
	 * CRLF ends every header and part line in the multipart body; TWO_HYPHENS starts each boundary
	 * line and also follows the final one.
	 */
	private static final String CRLF = "\r\n";
	private static final String TWO_HYPHENS = "--";

	/**
	 * The request pieces stored by the setters; the no-argument requestDataAsBytes and doRequest
	 * pass them as they stand to the static request code.
	 */
	private String mURLString;
	private String mRequestType;
	private Map<String, String> mParams;
	private List<NameValuePair> mHeaders;
	private String mBody;

	/**
	 * Performs one request and returns the whole response body. The choice of where params go
	 * compares requestType case-sensitively with "POST", "GET" and "DELETE", while skipping the
	 * body compares it case-insensitively with GET. Status 200 and 302 count as success. Any other
	 * status, a malformed URL or an I/O error ends in MHHapiException with a matching status code.
	 */
	public static byte[] requestDataAsBytes(String urlString, final String requestType,
			final Map<String, String> params, final List<NameValuePair> headers, final String body) throws MHHapiException {

		Date now = new Date();
		long bytesSent = 0;
		long bytesReceived = 0;
		Throwable t = null;
		long responseTime = 0;
		int httpStatus;
		// For a POST without an explicit body, params become a JSON object, e.g. a map {a=1} gives
		// {"a":"1"}; a non-empty body wins, and POST params then go nowhere.
		String final_body = body;
		if (requestType.equals("POST") && TextUtils.isEmpty(final_body)) {
			// send the body data as a JSON
			final_body = getJSONParams(params);
		}

		MHDebug.log("URL " + urlString);
		MHDebug.log("requestType: " + requestType);
		MHDebug.log("params: " + MHHttpUtil.convertToString(params));
		if (headers != null && headers.size() > 0) {
			MHDebug.log("headers " + MHHttpUtil.getQuery(headers));
		} else {
			MHDebug.log("headers none");
		}
		MHDebug.log("body: " + final_body);
		HttpURLConnection conn = null;
		try {
			// GET and DELETE carry params in the query string, so the URL becomes url + "?" + the
			// converted string; nothing is appended when that string is empty.
			if (requestType.equals("GET") || requestType.equals("DELETE")) {
				String get_params = MHHttpUtil.convertToString(params);

				if (!TextUtils.isEmpty(get_params)) {
					urlString = urlString +  "?" + get_params;
				}
			}


			MHDebug.log("FINAL URL " + urlString);
			URL url = new URL(urlString);

			conn = (HttpURLConnection) url.openConnection();
			
			// Caching is turned off so each call goes to the server.
			conn.setUseCaches(false);
			conn.setRequestMethod(requestType);

			if (headers != null && headers.size() > 0) {
				for (NameValuePair header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}

			// Every method except GET gets a fixed-length body, DELETE included; with no body a
			// length of zero is declared.
			if (!requestType.equalsIgnoreCase("GET")) {
				if (!TextUtils.isEmpty(final_body)) {
					// Fixed-length mode must be set before getOutputStream, and the writer must
					// then emit exactly that many bytes.
					conn.setFixedLengthStreamingMode(final_body.getBytes().length);
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
					writer.write(final_body);
					writer.flush();
					writer.close();
					out.close();
					MHDebug.log("Appended body to connection: " + final_body);
				} else {
					conn.setFixedLengthStreamingMode(0);
				}
			}

			// getResponseCode sends the request if needed and blocks for the status line;
			// responseTime runs from the start of the method, so it includes URL building and body
			// writing.
			httpStatus = conn.getResponseCode();
			responseTime = new Date().getTime() - now.getTime();
			if (httpStatus == HttpURLConnection.HTTP_OK || httpStatus == HttpURLConnection.HTTP_MOVED_TEMP) {
				byte[] response = MHIOUtil.getInputStreamAsBytes(conn.getInputStream());
				RenbeNex.notifyNetworkRequest(requestType, urlString, responseTime, bytesReceived, bytesSent, httpStatus, null);
				return response;
			}
		} catch (MalformedURLException me) {
			t = me;
			RenbeNex.notifyHandledException("requestDataAsBytes", me);
			MHDebug.log(" MalformedURLException ");
			throw MHHapiException.getHapiException(me, MHC.statusCode.MALFORMED_URL_EXCEPTION);

		} catch (IOException ioe) {
			t = ioe;
			RenbeNex.notifyHandledException("requestDataAsBytes", ioe);
			throw MHHapiException.getHapiException(ioe, MHC.statusCode.IO_EXCEPTION);

		} finally {
			// Runs on success too, after the body bytes have already been copied out, so returning
			// from inside the try is still followed by a disconnect.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Reached only when the status was neither 200 nor 302: the request is reported with that
		// status and the caller gets INVALID_HTTP_RESPONSE.
		MHDebug.log("response code is not valid " + httpStatus);
		MHHapiException e = new MHHapiException("http request for: " + urlString + " failed with a response code " + httpStatus);
		e.setMHExceptionCode(MHC.statusCode.INVALID_HTTP_RESPONSE);
		RenbeNex.notifyNetworkRequest(requestType, urlString, responseTime, bytesReceived, bytesSent, httpStatus, t);
		throw e;
	}

	/**
	 * Puts each map entry into a JSON object with string values; a key that JSONObject rejects is
	 * logged and skipped rather than failing the whole body.
	 */
	private static String getJSONParams(Map<String, String> params) {
		JSONObject jsonBody = new JSONObject();
		
		for (String key : params.keySet()) {
			try {
				jsonBody.put(key, params.get(key));
			} catch (JSONException e) {
				RenbeNex.notifyHandledException("getJSONParams", e);
				MHDebug.log("Failed to add: " + key);
			}
		}
		return jsonBody.toString();
	}

	/**
	 * Opens a connection without sending anything and turns redirect following on.
	 */
	public static HttpURLConnection getHttpURLConnection(String urlString) throws MalformedURLException, IOException {
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setInstanceFollowRedirects(true);
		return connection;
	}

	/**
	 * Caller headers are applied first and the three fixed ones after, so these replace any
	 * same-named caller header; headers must not be null since it is iterated.
	 */
	protected static void setMultiPartPostHeaders(HttpURLConnection connection, String boundary, List<NameValuePair> headers) {
		for (NameValuePair header : headers) {
			connection.setRequestProperty(header.getName(), header.getValue());
		}

		// set the rest
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Cache-Control", "no-cache");
		connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	}

	/**
	 * Writes one text field as its own part: boundary line, Content-Disposition with the field
	 * name, blank line, then value and CRLF.
	 */
	private static void writeMultiPartPostParameter(DataOutputStream dataOutputStream, String boundary, String paramName, String paramValue) throws IOException {
		MHDebug.log("Writing Post Param: " + paramName + " - " + paramValue);
		dataOutputStream.writeBytes(TWO_HYPHENS + boundary + CRLF);
		dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF);
		dataOutputStream.writeBytes(CRLF);
		dataOutputStream.writeBytes(paramValue + CRLF);
		dataOutputStream.flush();
	}

	/**
	 * Writes one file part: the header lines, a blank line, the file in 4096-byte chunks, then
	 * CRLF. The filename sent is the last segment of the path, and the Content-Type is guessed
	 * from that name, or application/octet-stream when the name tells nothing.
	 */
	private static void writeMultiPartPostBinaryFile(DataOutputStream dataOutputStream, String boundary, MultiPartPostPart filePart) throws IOException {
		File binaryFile = new File(filePart.fileName);
		dataOutputStream.writeBytes(TWO_HYPHENS + boundary + CRLF);
		dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + filePart.name + "\"" + "; filename=\"" + binaryFile.getName() + "\"" + CRLF);
		String contentType = URLConnection.guessContentTypeFromName(binaryFile.getName());
		dataOutputStream.writeBytes("Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + CRLF + CRLF);

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(binaryFile);
			byte[] buffer = new byte[4096];
			int length = 0;
			// The file stream is closed in the finally block even when a write fails partway.
			while((length = fileInputStream.read(buffer)) > 0) {
				dataOutputStream.write(buffer, 0, length);
			}
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		dataOutputStream.writeBytes(CRLF);
		dataOutputStream.flush();
	}

	public void setURLString(final String URLString) {
		mURLString = URLString;
	}

	public void setRequestType(final String requestType) {
		mRequestType = requestType;
	}

	public void setParameters(final Map<String, String> params) {
		mParams = params;
	}

	public void setHeaders(final List<NameValuePair> headers) {
		mHeaders = headers;
	}

	public void setBody(final String body) {
		mBody = body;
	}

	/**
	 * Synchronized, so only one request per instance runs at a time.
	 */
	public synchronized byte[] requestDataAsBytes() throws MHHapiException {
		return requestDataAsBytes(mURLString, mRequestType, mParams, mHeaders, mBody);
	}

	public static interface MHHttpConnectionListener<T> {
		void onNewDataReceived(String urlString, T data);
	}

	/**
	 * Runs doRequest on MHAsyncTask's pool and gives the listener the body, or null after a
	 * failure that was reported. mURLString is read when the result arrives, so a setURLString
	 * call in between changes the URL the listener sees.
	 */
	public void doRequest(final MHHttpConnectionListener<String> listener) {
		new MHAsyncTask<String>() {

			@Override
			public String doInBackground() {
				try {
					return doRequest();
				} catch (MHHapiException e) {
					RenbeNex.notifyHandledException("doRequest - Background", e);
				}
				return null;
			}

			@Override
			public void onPostExecute(String result) {
				if (listener != null) {
					listener.onNewDataReceived(mURLString, result);
				}
			}
		}.execute();
	}

	public synchronized String doRequest() throws MHHapiException {
		return doRequest(mURLString, mRequestType, mParams, mHeaders, mBody);
	}

	public synchronized String doRequest(final String urlString, final String requestType, final Map<String, String> params, final List<NameValuePair> headers, final String body) throws MHHapiException {
		byte[] byteData = requestDataAsBytes(urlString, requestType, params, headers, body);
		// The bytes are decoded with the platform default charset.
		return byteData == null ? null : new String(byteData);
	}

	/**
	 * One file to upload: name is the form field and fileName is the local path read from disk.
	 */
	public static class MultiPartPostPart {
		private String name;
		private String fileName;

		public MultiPartPostPart(final String partName, final String fileName) {
			this.name = partName;
			this.fileName = fileName;
		}
	}

	/**
	 * Posts the text params, then the files, as one multipart/form-data request; headers, params
	 * and fileParts must be non-null. The boundary is the current time in hex, e.g. 1700000000000
	 * ms gives 18bcfe56800. Only status 200 counts as success here, unlike requestDataAsBytes,
	 * which also accepts 302.
	 */
	public String doMultiPartPost(String urlString, List<NameValuePair> headers, List<NameValuePair> params, List<MultiPartPostPart> fileParts) throws MHHapiException {
		String boundary =  Long.toHexString(System.currentTimeMillis());
		MHDebug.log("urlString : " + urlString);
		DataOutputStream dataOutputStream = null;
		HttpURLConnection connection = null;
		try {
			connection = getHttpURLConnection(urlString);
			connection.setDoOutput(true);

			setMultiPartPostHeaders(connection, boundary, headers);

			dataOutputStream = new DataOutputStream(connection.getOutputStream());
			for (NameValuePair param : params) {
				writeMultiPartPostParameter(dataOutputStream, boundary, param.getName(), param.getValue());
			}

			for (MultiPartPostPart file : fileParts) {
				writeMultiPartPostBinaryFile(dataOutputStream, boundary, file);
			}

			// The boundary followed by two hyphens closes the multipart body.
			dataOutputStream.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);

			// Asking for the status finishes sending the body and waits for the reply.
			int httpStatus = connection.getResponseCode();
			MHDebug.log("httpStatus: " + httpStatus);
			if (httpStatus != HttpURLConnection.HTTP_OK) {
				MHHapiException e = new MHHapiException("http request failed with a response code " + httpStatus);
				e.setMHExceptionCode(MHC.statusCode.INVALID_HTTP_RESPONSE);
				throw e;
			}
			// The body is decoded with the platform default charset; the trim only decides whether
			// the log shows the body or a placeholder.
			String response = MHIOUtil.getInputStreamAsString(connection.getInputStream());
			MHDebug.log("doRequest : threadId : " + android.os.Process.myTid() + " : response : " + (TextUtils.isEmpty(response.trim()) ? " empty response " : response));
			return response;
		} catch (FileNotFoundException ioe) {
			RenbeNex.notifyHandledException("doMultiPartPost", ioe);
			throw MHHapiException.getHapiException(ioe, MHC.statusCode.FAILURE);
		} catch (UnsupportedEncodingException ioe) {
			RenbeNex.notifyHandledException("doMultiPartPost", ioe);
			throw MHHapiException.getHapiException(ioe, MHC.statusCode.FAILURE);
		} catch (IOException ioe) {
			RenbeNex.notifyHandledException("doMultiPartPost", ioe);
			throw MHHapiException.getHapiException(ioe, MHC.statusCode.IO_EXCEPTION);
		} finally {
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (IOException e) {
					RenbeNex.notifyHandledException("doMultiPartPost - Final", e);
					e.printStackTrace();
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
