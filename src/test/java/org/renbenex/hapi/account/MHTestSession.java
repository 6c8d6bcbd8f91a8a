/*
 * A JUnit rule that gives each test a fresh local server and a RenbeNex set up to use it,
 * optionally signed in, and stops the server afterwards. Its static helpers split sign-in into two
 * steps. authorize calls login and fetches the authorize URL to get the server's redirect, and
 * finishLogin starts TestLoginActivity with that redirect and waits on the main looper for the
 * outcome; signIn chains the two. Tests can pass hand-made redirects to finishLogin to reach error
 * statuses. waitFor is the shared wait that the background tests also use.
 */
package org.renbenex.hapi.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.stubs.RenbeNexServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: as a rule, starts the server stand-in before each test, sets the library up against
 * it and stops it after. It signs in the way an app does, through the browser's redirect and a
 * subclass of MHLoginActivity.
 */
public class MHTestSession extends ExternalResource {

	public static final String REDIRECT_URL = "renbenex-test://oauth";
	public static final String CLIENT_ID = "test-client";
	public static final String CLIENT_SECRET = "test-secret";
	public static final String USER_ID = "42";

	public static class TestLoginActivity extends MHLoginActivity {
		/**
		 * Static because Robolectric builds the activity itself. finishLogin clears it before each
		 * start, so it never returns a stale response.
		 */
		static MHLoginResponse response;

		@Override
		public void onLoginComplete(MHLoginResponse response) {
			TestLoginActivity.response = response;
		}

		/**
		 * Exceptions are dropped here, so a failing login shows up as waitFor timing out rather
		 * than as the exception itself.
		 */
		@Override
		public void handleException(MHHapiException e) {
		}
	}

	private final boolean signedIn;
	private RenbeNexServerStub server;

	/**
	 * @param signedIn
	 *            true to sign in before each test
	 */
	public MHTestSession(boolean signedIn) {
		this.signedIn = signedIn;
	}

	@Override
	protected void before() throws Throwable {
		// USER_ID is the user the server signs in, and tests compare it with getUserId.
		server = new RenbeNexServerStub(USER_ID);
		server.start();
		RenbeNex.setContext(RuntimeEnvironment.getApplication());
		RenbeNex.setServerURL(server.getURL());
		RenbeNex.setAuthManager(new MHOAuthManager());
		if (signedIn) {
			signIn();
		}
	}

	@Override
	protected void after() {
		// Clears any network observer a test registered, since RenbeNex keeps it statically across
		// tests.
		RenbeNex.registerNetworkObserver(null);
		server.stop();
	}

	/**
	 * Calls login and follows the authorize URL it opened, as the browser would; returns the
	 * redirect the server answered with.
	 */
	public static Uri authorize() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		((MHOAuthManager) RenbeNex.getAuthManager()).login(activity, REDIRECT_URL, CLIENT_ID, CLIENT_SECRET);
		// Robolectric records the browser intent that login starts, so the intent's data is the
		// authorize URL.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		HttpURLConnection connection = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the Location header, which holds the app redirect with
		// its code, can be read.
		connection.setInstanceFollowRedirects(false);
		// The response code is read only to make the request run before the header is read.
		connection.getResponseCode();
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		return Uri.parse(location);
	}

	/**
	 * Starts the login screen with the redirect and waits for onLoginComplete.
	 */
	public static MHLoginResponse finishLogin(Uri redirect) {
		TestLoginActivity.response = null;
		Robolectric.buildActivity(TestLoginActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).setup();
		// waitFor runs the main looper, which is where the login response arrives.
		waitFor(() -> TestLoginActivity.response != null);
		return TestLoginActivity.response;
	}

	public static MHLoginResponse signIn() throws Exception {
		return finishLogin(authorize());
	}

	/**
	 * Runs the main looper until done holds, for ten seconds at most.
	 */
	public static void waitFor(BooleanSupplier done) {
		// Each round runs pending main-thread work and then sleeps 5 ms; an interrupt ends the
		// wait early.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
		}
		// done is checked once more, so a condition that became true right at the deadline still
		// passes, while a real timeout fails the test with "timed out".
		assertTrue("timed out", done.getAsBoolean());
	}
}
