/*
 * Checks that the background forms of save, delete and query deliver their callbacks on the main
 * thread, and what a failed background query hands over. done records each callback's result
 * together with the looper it ran on. awaitResult waits for one more record than it had seen,
 * asserts that this record came from the main looper and returns its result. Each background call
 * must therefore be followed by exactly one awaitResult.
 */
package org.renbenex.hapi.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.account.MHAuthenticationHelper;
import org.renbenex.hapi.account.MHTestSession;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MHBackgroundTest {

	private static final List<String> WEIGHT = Arrays.asList("weight");

	@Rule
	public final MHTestSession session = new MHTestSession(true);

	/**
	 * Both lists grow together, one entry per callback, so the same index pairs a result with its
	 * looper.
	 */
	private final List<Object> results = new ArrayList<Object>();
	private final List<Looper> loopers = new ArrayList<Looper>();

	private void done(Object result) {
		results.add(result);
		loopers.add(Looper.myLooper());
	}

	private Object awaitResult() {
		// The expected count is fixed before waiting: with two callbacks already recorded, the
		// call waits for the third.
		final int count = loopers.size() + 1;
		MHTestSession.waitFor(() -> loopers.size() == count);
		assertSame(Looper.getMainLooper(), loopers.get(count - 1));
		return results.get(count - 1);
	}

	@Test
	public void backgroundJobsCallBackOnTheMainThread() throws Exception {
		MHHealthData weight = new MHHealthData(new Date(), "weight", 70);
		weight.saveInBackground(() -> done(null));
		awaitResult();
		assertTrue(weight.isSaved());

		MHQuery.queryLatestHealthData("weight", this::done);
		// The latest weight row is the one just saved, so the ids match.
		assertEquals(weight.getRenbenexId(), ((MHHealthData) awaitResult()).getRenbenexId());

		weight.deleteInBackground(() -> done(null));
		awaitResult();
		// Deleted rows still come back from the query, flagged as deleted, so the one row remains.
		MHQuery.queryUserData(null, null, WEIGHT, this::done);
		List<?> rows = (List<?>) awaitResult();
		assertEquals(1, rows.size());
		assertTrue(((MHHealthData) rows.get(0)).isDeleted());
	}

	@Test
	public void failedBackgroundQueriesHandOverNothing() throws Exception {
		new MHHealthData(new Date(), "weight", 70).save();
		// The server refuses this token, so both of the following queries fail.
		MHAuthenticationHelper.setAccessToken("not-a-token");

		MHQuery.queryLatestHealthData("weight", this::done);
		// A failed latest-value query calls back with null, and a failed list query calls back
		// with an empty list; neither passes an exception.
		assertNull(awaitResult());
		MHQuery.queryUserData(null, null, WEIGHT, null, false, this::done);
		assertEquals(0, ((List<?>) awaitResult()).size());
	}
}
