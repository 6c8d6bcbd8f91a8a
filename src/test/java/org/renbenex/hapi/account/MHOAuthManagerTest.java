/*
 * Exercises MHOAuthManager against the local server that the MHTestSession rule starts, without
 * signing in beforehand. The tests cover a full sign-in, each failure status of the redirect step,
 * token refresh and logout. Each test drives its own sign-in through MHTestSession, using the same
 * browser redirect an app sees.
 */
package org.renbenex.hapi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.hapi.hd.MHQuery;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MHOAuthManagerTest {

	/**
	 * false means the rule only starts the server and sets up the library, leaving sign-in to each
	 * test.
	 */
	@Rule
	public final MHTestSession session = new MHTestSession(false);

	@Test
	public void signsInThroughTheLoginScreen() throws Exception {
		MHLoginResponse response = MHTestSession.signIn();
		assertEquals(MHC.statusCode.SUCCESS, response.getStatusCode());
		assertEquals(MHTestSession.USER_ID, RenbeNex.getAuthManager().getUserId());
		assertEquals(3600, MHAuthenticationHelper.getAccessTokenExpiryTime());
		// The second request header carries the access token in the form Token token="..."; the
		// index 1 depends on the order in which getRequestHeaders returns the headers.
		assertEquals("Token token=\"" + MHAuthenticationHelper.getAccessToken() + "\"",
				RenbeNex.getAuthManager().getRequestHeaders().get(1).getValue());
	}

	@Test
	public void loginErrorPaths() throws Exception {
		// Before any login call no credentials are stored, so a redirect on its own fails with
		// LOGIN_CREDENTIALS_UNAVAILABLE.
		assertEquals(MHC.statusCode.LOGIN_CREDENTIALS_UNAVAILABLE,
				MHTestSession.finishLogin(Uri.parse(MHTestSession.REDIRECT_URL + "?code=x")).getStatusCode());

		Uri redirect = MHTestSession.authorize();
		// A redirect whose scheme differs from the registered redirect URL is refused.
		assertEquals(MHC.statusCode.LOGIN_INVALID_URI,
				MHTestSession.finishLogin(Uri.parse("other://oauth?code=x")).getStatusCode());
		// A redirect without a code is read as the user denying access.
		assertEquals(MHC.statusCode.LOGIN_ACCESS_DENIED_BY_USER,
				MHTestSession.finishLogin(Uri.parse(MHTestSession.REDIRECT_URL)).getStatusCode());

		// The real redirect still succeeds after the failed attempts, so those attempts left the
		// stored login state in place.
		assertEquals(MHC.statusCode.SUCCESS, MHTestSession.finishLogin(redirect).getStatusCode());
		try {
			// This code was already exchanged by the successful finish just before, so exchanging
			// it again is rejected with INVALID_HTTP_RESPONSE.
			new MHOAuthManager().getAccessToken(RuntimeEnvironment.getApplication(), redirect);
			fail("a spent code was taken");
		} catch (MHHapiException e) {
			assertEquals(MHC.statusCode.INVALID_HTTP_RESPONSE, e.getMHExceptionCode());
		}
	}

	@Test
	public void refreshRenewsTheToken() throws Exception {
		MHTestSession.signIn();
		String oldToken = MHAuthenticationHelper.getAccessToken();
		MHOAuthManager manager = (MHOAuthManager) RenbeNex.getAuthManager();

		// The refresh swaps in a new token that the server accepts for queries; the user has no
		// weight rows yet, hence the empty page.
		assertEquals(MHC.statusCode.SUCCESS, manager.refreshAccessToken(RuntimeEnvironment.getApplication()).getStatusCode());
		String newToken = MHAuthenticationHelper.getAccessToken();
		assertNotEquals(oldToken, newToken);
		List<String> fields = Arrays.asList("weight");
		assertEquals(0, MHQuery.query(fields).getDataList().size());

		// Putting the old token back shows that the server no longer accepts it once it has been
		// refreshed.
		MHAuthenticationHelper.setAccessToken(oldToken);
		try {
			MHQuery.query(fields);
			fail("the old token was taken");
		} catch (MHHapiException e) {
			assertEquals(MHC.statusCode.ACCESS_DENIED, e.getMHExceptionCode());
		}

		MHOAuthManager.logout();
		// After logout there is nothing to refresh with, so the refresh reports
		// LOGIN_CREDENTIALS_UNAVAILABLE instead of throwing.
		assertEquals(MHC.statusCode.LOGIN_CREDENTIALS_UNAVAILABLE,
				manager.refreshAccessToken(RuntimeEnvironment.getApplication()).getStatusCode());
	}

	@Test
	public void logoutClearsTheAccount() throws Exception {
		MHTestSession.signIn();
		MHOAuthManager.logout();
		// Logout leaves empty strings, not null, for both the user id and the token.
		assertEquals("", RenbeNex.getAuthManager().getUserId());
		assertEquals("", MHAuthenticationHelper.getAccessToken());

		final List<String> requests = new ArrayList<String>();
		// The observer records every request URL, which shows that a save while signed out sends
		// nothing.
		RenbeNex.registerNetworkObserver(new RenbeNex.MHNetworkObserver() {
			@Override
			public void networkRequest(String type, String url, long responseTime, long bytesRead,
					long bytesSent, int responseCode, Throwable t) {
				requests.add(url);
			}
		});
		MHHealthData weight = new MHHealthData(new Date(), "weight", 70);
		// save returns without an exception, and the row stays unsaved with no id.
		weight.save();
		assertEquals(0, requests.size());
		assertFalse(weight.isSaved());
		assertNull(weight.getRenbenexId());
	}
}
