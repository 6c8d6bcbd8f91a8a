package org.renbenex.hapi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.account.MHTestSession;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MHHttpConnectionTest {

	private HttpServer server;
	private String url;

	/**
	 * A local server: /echo answers 200 with the method, the query and the body it got; any other
	 * path answers 500.
	 */
	@Before
	public void setUp() throws Exception {
		RenbeNex.setContext(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			answer.write((exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "\n").getBytes("UTF-8"));
			exchange.getRequestBody().transferTo(answer);
			boolean echo = exchange.getRequestURI().getPath().equals("/echo");
			exchange.sendResponseHeaders(echo ? 200 : 500, answer.size());
			exchange.getResponseBody().write(answer.toByteArray());
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		RenbeNex.registerNetworkObserver(null);
		server.stop(0);
	}

	private interface Request {
		void run() throws Exception;
	}

	private static int codeOf(Request request) throws Exception {
		try {
			request.run();
		} catch (MHHapiException e) {
			return e.getMHExceptionCode();
		}
		fail("no exception");
		return -1;
	}

	@Test
	public void multiPartPostSendsTextAndFileParts() throws Exception {
		File file = File.createTempFile("scan", ".txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("file bytes".getBytes("UTF-8"));
		}
		List<NameValuePair> headers = Arrays.<NameValuePair>asList(new BasicNameValuePair("X-Client", "test"));
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("note", "hello"));
		List<MHHttpConnection.MultiPartPostPart> files = Arrays.asList(
				new MHHttpConnection.MultiPartPostPart("scan", file.getPath()));

		String received = new MHHttpConnection().doMultiPartPost(url + "/echo", headers, params, files);
		assertTrue(received.startsWith("POST "));
		assertTrue(received.contains("Content-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n"));
		assertTrue(received.contains("name=\"scan\"; filename=\"" + file.getName() + "\"\r\nContent-Type: text/plain\r\n\r\nfile bytes\r\n"));

		assertEquals(MHC.statusCode.INVALID_HTTP_RESPONSE,
				codeOf(() -> new MHHttpConnection().doMultiPartPost(url + "/fail", headers, params, files)));
		List<MHHttpConnection.MultiPartPostPart> missing = Arrays.asList(
				new MHHttpConnection.MultiPartPostPart("scan", file.getPath() + ".missing"));
		assertEquals(MHC.statusCode.FAILURE,
				codeOf(() -> new MHHttpConnection().doMultiPartPost(url + "/echo", headers, params, missing)));
		file.delete();
	}

	@Test
	public void requestErrorsCarryTheirCodes() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		assertEquals(MHC.statusCode.INVALID_HTTP_RESPONSE,
				codeOf(() -> MHHttpConnection.requestDataAsBytes(url + "/fail", "GET", params, null, null)));
		assertEquals(MHC.statusCode.MALFORMED_URL_EXCEPTION,
				codeOf(() -> MHHttpConnection.requestDataAsBytes("no-url", "GET", params, null, null)));
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		assertEquals(MHC.statusCode.IO_EXCEPTION, codeOf(() -> MHHttpConnection.requestDataAsBytes(
				"http://127.0.0.1:" + closedPort + "/echo", "GET", params, null, null)));
	}

	@Test
	public void deleteSendsParamsInTheQueryAndItsBody() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", "app");
		byte[] answer = MHHttpConnection.requestDataAsBytes(url + "/echo", "DELETE", params, null, "[\"r-1\"]");
		assertEquals("DELETE client_id=app\n[\"r-1\"]", new String(answer, "UTF-8"));
	}

	@Test
	public void doRequestDeliversOnTheMainThread() throws Exception {
		final List<Object[]> requests = new ArrayList<Object[]>();
		RenbeNex.registerNetworkObserver(new RenbeNex.MHNetworkObserver() {
			@Override
			public void networkRequest(String type, String url, long responseTime, long bytesRead,
					long bytesSent, int responseCode, Throwable t) {
				requests.add(new Object[] { type, url, responseCode });
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("field_names", "[\"weight\"]");
		final List<Object> delivered = new ArrayList<Object>();
		MHHttpConnection.MHHttpConnectionListener<String> listener = (urlString, data) -> {
			delivered.add(data);
			delivered.add(Looper.myLooper());
		};

		MHHttpConnection connection = new MHHttpConnection();
		connection.setURLString(url + "/echo");
		connection.setRequestType("POST");
		connection.setParameters(params);
		connection.doRequest(listener);
		MHTestSession.waitFor(() -> delivered.size() == 2);
		// a POST without a body sends its params as JSON
		String[] answer = ((String) delivered.get(0)).split("\n", 2);
		assertEquals("POST null", answer[0]);
		assertEquals("[\"weight\"]", new JSONObject(answer[1]).getString("field_names"));
		assertSame(Looper.getMainLooper(), delivered.get(1));

		connection.setRequestType("GET");
		connection.doRequest(listener);
		MHTestSession.waitFor(() -> delivered.size() == 4);
		assertEquals("GET field_names=%5B%22weight%22%5D\n", delivered.get(2));

		connection.setURLString(url + "/fail");
		connection.doRequest(listener);
		MHTestSession.waitFor(() -> delivered.size() == 6);
		assertNull(delivered.get(4));

		assertEquals(3, requests.size());
		assertEquals("POST", requests.get(0)[0]);
		assertEquals(url + "/echo", requests.get(0)[1]);
		assertEquals(200, requests.get(0)[2]);
		assertEquals(url + "/echo?field_names=%5B%22weight%22%5D", requests.get(1)[1]);
		assertEquals(500, requests.get(2)[2]);
	}
}
