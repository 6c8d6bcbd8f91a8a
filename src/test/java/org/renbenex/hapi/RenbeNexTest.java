/*
 * Checks RenbeNex's global setup and its observer hooks: server selection, breadcrumbs,
 * handled-exception reports and MHDebug's external loggers. These observers and logger settings
 * are static, so tearDown clears them after each test; otherwise one test's listeners would see
 * the next test's messages.
 */
package org.renbenex.hapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.hd.MHBatch;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.hapi.util.MHDateUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RenbeNexTest {

	@After
	public void tearDown() {
		RenbeNex.registerBreadCrumbObserver(null);
		RenbeNex.registerHandledExceptionObserver(null);
		MHDebug.resetExternalLoggers();
		MHDebug.setLoggable(false);
	}

	@Test
	public void setUpPicksTheServer() {
		RenbeNex.initializeServer(false);
		// initializeServer(false) selects the staging URL, and initializeServer(true) selects the
		// production one.
		assertEquals("https://staging-server.example", RenbeNex.getServerURL());
		// an empty URL leaves the server as it is
		RenbeNex.setServerURL("");
		assertEquals("https://staging-server.example", RenbeNex.getServerURL());
		RenbeNex.initializeServer(true);
		assertEquals("https://www.production-server.example", RenbeNex.getServerURL());
	}

	@Test
	public void breadcrumbsCarryThePrefix() throws Exception {
		final List<String> crumbs = new ArrayList<String>();
		RenbeNex.registerBreadCrumbObserver(new RenbeNex.MHBreadcrumbObserver() {
			@Override
			public void breadCrumb(String message) {
				crumbs.add(message);
			}
		});
		// an empty batch sends nothing, it only leaves breadcrumbs
		MHBatch.save(new ArrayList<MHHealthData>());
		// Only the first two of the four breadcrumbs are checked; both begin with the "hAPI "
		// prefix.
		assertEquals("hAPI Batch create size: 0", crumbs.get(0));
		assertEquals("hAPI Create err: empty list", crumbs.get(1));
		assertEquals(4, crumbs.size());
	}

	@Test
	public void handledExceptionObserverSeesAParseFailure() {
		final List<Throwable> seen = new ArrayList<Throwable>();
		RenbeNex.registerHandledExceptionObserver(new RenbeNex.MHHandledExceptionObserver() {
			@Override
			public void handledException(String message, Throwable t) {
				seen.add(t);
			}
		});
		// The unparseable string gives null instead of throwing, and its ParseException reaches
		// the observer exactly once.
		assertNull(MHDateUtil.getDateFromString("no date", "yyyy-MM-dd", "UTC"));
		assertEquals(1, seen.size());
		assertTrue(seen.get(0) instanceof ParseException);
	}

	@Test
	public void externalLoggersGetEveryMessage() {
		final List<String> logged = new ArrayList<String>();
		MHDebug.setExternalLogger(new MHDebug.MHExternalLogger() {
			@Override
			public void log(String tag, String message) {
				logged.add(tag + "|" + message);
			}
		});
		MHDebug.log("sync ", "started");
		// The tag is also put in front of the message, so the call with "sync " and "started"
		// reaches the logger as tag "sync " and message "sync started".
		assertEquals("sync |sync started", logged.get(0));

		// logcat only while loggable; the external logger either way
		MHDebug.setLoggable(true);
		MHDebug.log("finished");
		// The one-argument form logs with an empty tag, which is why the entry starts with "|".
		assertEquals("|finished", logged.get(1));
		// With loggable set, the message also shows up in Robolectric's captured log.
		assertTrue(ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg.endsWith("finished"));
	}
}
