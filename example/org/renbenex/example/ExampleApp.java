/*
 * Runs the library end to end the way an app would, inside a Robolectric test, and prints each
 * step. It starts a RenbeNexServerStub, points RenbeNex at it and signs in through the OAuth
 * browser redirect. It then saves, changes, queries and deletes health data, and finally signs
 * out. Sign-in spans two activities: login on a plain Activity opens the authorize URL, which the
 * test fetches itself, and the Location redirect from that fetch is handed to
 * ExampleLoginActivity, whose callbacks write the shared static answer. awaitAnswer runs the main
 * looper until answer is set and then clears it, so each wait takes exactly one callback result.
 */
package org.renbenex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.R;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.account.MHLoginActivity;
import org.renbenex.hapi.account.MHLoginResponse;
import org.renbenex.hapi.account.MHOAuthManager;
import org.renbenex.hapi.hd.MHBatch;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.hapi.hd.MHQuery;
import org.renbenex.stubs.RenbeNexServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An example app that uses the library against the server stand-in, with Robolectric as its
 * Android host. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

	private static final String REDIRECT_URL = "renbenex-example://oauth";
	private static final List<String> FIELDS = Arrays.asList("weight", "mood");

	/**
	 * Written by the login callbacks and by the background query in step 5, then read and reset by
	 * awaitAnswer. It can hold a response, an exception or a row list, which is why it is typed
	 * Object.
	 */
	private static Object answer;

	/** The app's login screen: the browser's redirect starts it, and it receives the outcome. */
	public static class ExampleLoginActivity extends MHLoginActivity {
		@Override
		public void onLoginComplete(MHLoginResponse response) {
			answer = response;
		}

		@Override
		public void handleException(MHHapiException e) {
			// A failure lands in the same slot, so the cast to MHLoginResponse in run then throws
			// ClassCastException instead of printing a login.
			answer = e;
		}
	}

	/** Runs the main thread until an answer has come, for ten seconds at most. */
	private static Object awaitAnswer() throws InterruptedException {
		// 1000 rounds of a 10 ms sleep give the ten-second limit. Each round runs pending
		// main-thread messages, which is where the callbacks arrive. If nothing arrives, the loop
		// ends and null is returned.
		for (int i = 0; answer == null && i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		Object result = answer;
		// Clearing the slot lets the next wait start from empty; without it, a later call would
		// return the previous answer at once.
		answer = null;
		return result;
	}

	private static void print(List<MHHealthData> rows) {
		for (MHHealthData row : rows) {
			System.out.println("    " + row.getFieldId() + " = " + row.getValue() + " (" + row.getValueAsStringValue()
					+ ") on " + row.getDateTime() + (row.isDeleted() ? ", deleted" : "") + ", id " + row.getRenbenexId());
		}
	}

	@Test
	public void run() throws Exception {
		System.out.println("1. Set up");
		RenbeNexServerStub server = new RenbeNexServerStub("1001");
		server.start();
		RenbeNex.setContext(RuntimeEnvironment.getApplication());
		RenbeNex.setServerURL(server.getURL());
		RenbeNex.setAuthManager(new MHOAuthManager());
		// Loads the field definitions from the bundled raw resource before any health data is
		// handled.
		RenbeNex.initializeDataDefinitions(R.raw.data_definitions);
		// Each breadcrumb the library leaves is printed indented and in brackets, between the
		// steps' own lines.
		RenbeNex.registerBreadCrumbObserver(message -> System.out.println("    [" + message + "]"));
		System.out.println("   server stand-in at " + RenbeNex.getServerURL());

		System.out.println("2. Sign in");
		// login needs an Activity to start the browser from, so a bare one is built and brought up
		// for that purpose.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		((MHOAuthManager) RenbeNex.getAuthManager()).login(activity, REDIRECT_URL, "example-app", "example-secret");
		// Robolectric records the browser intent instead of launching it, so the intent's data
		// string is the authorize URL.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		System.out.println("   browser opens " + browser.getDataString());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the Location header, which carries the app's redirect URL
		// with the code, can be read.
		page.setInstanceFollowRedirects(false);
		System.out.println("   server answers " + page.getResponseCode() + ", redirect to " + page.getHeaderField("Location"));
		Uri redirect = Uri.parse(page.getHeaderField("Location"));
		// Starting the login activity with the redirect as its VIEW intent completes the sign-in.
		// The outcome reaches answer through onLoginComplete or handleException.
		Robolectric.buildActivity(ExampleLoginActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).setup();
		MHLoginResponse login = (MHLoginResponse) awaitAnswer();
		System.out.println("   login: " + login.getStatusCode() + " " + login.getStatusMessage()
				+ ", user " + RenbeNex.getAuthManager().getUserId());

		System.out.println("3. Save two rows, then change one");
		// The weight row is dated today at 07:30:00 local time; the milliseconds stay those of the
		// current time.
		Calendar morning = Calendar.getInstance();
		morning.set(Calendar.HOUR_OF_DAY, 7);
		morning.set(Calendar.MINUTE, 30);
		morning.set(Calendar.SECOND, 0);
		MHHealthData weight = new MHHealthData(morning.getTime(), "weight", 70.5);
		MHHealthData mood = new MHHealthData(new Date(), "mood", "happy");
		// Both rows go in one batch; afterwards each one carries its own saved flag and the id the
		// server gave it.
		MHBatch.save(Arrays.asList(weight, mood));
		System.out.println("   weight saved: " + weight.isSaved() + ", id " + weight.getRenbenexId());
		System.out.println("   mood saved: " + mood.isSaved() + ", id " + mood.getRenbenexId());
		// Changing the value clears the saved flag. Saving again keeps the same id, so the stored
		// row is updated rather than a new one added.
		weight.setValue(70.2);
		MHBatch.save(Arrays.asList(weight));
		System.out.println("   weight changed to 70.2, saved: " + weight.isSaved() + ", id " + weight.getRenbenexId());

		System.out.println("4. Read them back");
		// queryForAllPages gathers every page of the result for both fields into one list.
		print(MHQuery.queryForAllPages(null, null, FIELDS));
		System.out.println("   latest mood: " + MHQuery.queryLatestHealthData("mood").getValueAsStringValue());

		System.out.println("5. Delete the mood, read again in the background");
		// The delete finishes before returning. The query that follows runs in the background, and
		// its callback hands the row list to answer on the main thread. The deleted mood still
		// comes back, printed with ", deleted".
		MHBatch.delete(Arrays.asList(mood));
		MHQuery.queryUserData(null, null, FIELDS, rows -> answer = rows);
		@SuppressWarnings("unchecked")
		List<MHHealthData> rows = (List<MHHealthData>) awaitAnswer();
		System.out.println("   the callback got " + rows.size() + " rows:");
		print(rows);

		System.out.println("6. Sign out");
		MHOAuthManager.logout();
		// After logout the user id is an empty string.
		System.out.println("   user is now \"" + RenbeNex.getAuthManager().getUserId() + "\"");
		server.stop();
	}
}
