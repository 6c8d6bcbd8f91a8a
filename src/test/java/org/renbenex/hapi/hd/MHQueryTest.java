package org.renbenex.hapi.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.account.MHAuthenticationHelper;
import org.renbenex.hapi.account.MHTestSession;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MHQueryTest {

	private static final List<String> WEIGHT = Arrays.asList("weight");

	@Rule
	public final MHTestSession session = new MHTestSession(true);

	private static Date day(int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, dayOfMonth, 8, 0, 0);
		return c.getTime();
	}

	/** Weights 71 to 75 on March 1 to 5, and one row of another field. */
	private static void saveWeights() throws MHHapiException {
		List<MHHealthData> rows = new ArrayList<MHHealthData>();
		for (int i = 1; i <= 5; i++) {
			rows.add(new MHHealthData(day(i), "weight", 70 + i));
		}
		rows.add(new MHHealthData(day(6), "steps", 1000));
		MHBatch.save(rows);
	}

	@Test
	public void queriesPagesRangesAndTheLatest() throws Exception {
		saveWeights();

		MHResult first = MHQuery.query(null, null, null, WEIGHT, 2);
		assertEquals(1, first.getPageNumber());
		assertEquals(2, first.getPerPage());
		assertEquals(3, first.getPages());
		assertEquals(5, first.getTotal());
		assertFalse(first.getQueryId().isEmpty());
		assertEquals(75, first.getDataList().get(0).getValueAsInt());
		assertEquals(74, first.getDataList().get(1).getValueAsInt());
		assertEquals(71, MHQuery.query(first.getQueryId(), 3).getDataList().get(0).getValueAsInt());

		List<MHHealthData> all = MHQuery.queryForAllPages(null, null, null, WEIGHT, 2);
		assertEquals(5, all.size());
		assertEquals(71, all.get(4).getValueAsInt());
		assertTrue(all.get(4).isSaved());

		List<MHHealthData> range = MHQuery.queryForAllPages(day(2), day(3), WEIGHT);
		assertEquals(2, range.size());
		assertEquals(73, range.get(0).getValueAsInt());

		// each row's updated_at is its own timestamp
		assertEquals(2, MHQuery.queryForAllPages(null, null, day(3), WEIGHT).size());

		assertEquals(75, MHQuery.queryLatestHealthData("weight").getValueAsInt());
		assertEquals(1000, MHQuery.queryLatestHealthData("steps").getValueAsInt());
	}

	@Test
	public void aRefusedQueryGivesAnEmptyList() throws Exception {
		saveWeights();
		MHAuthenticationHelper.setAccessToken("not-a-token");
		assertEquals(0, MHQuery.queryUserData(null, null, WEIGHT).size());
	}

	@Test
	public void handleReadResponseErrorPaths() throws Exception {
		try {
			MHQuery.handleReadResponse("{\"status_code\":1002}");
			fail("status 1002 was taken");
		} catch (MHHapiException e) {
			assertEquals(MHC.statusCode.HAPI_INVALID_QUERY, e.getMHExceptionCode());
		}
		try {
			MHQuery.handleReadResponse("<html>");
			fail("bad JSON was taken");
		} catch (MHHapiException e) {
			assertEquals(MHC.statusCode.JSON_EXCEPTION, e.getMHExceptionCode());
		}
		MHResult result = MHQuery.handleReadResponse("{\"status_code\":0,\"data\":{\"data\":"
				+ "[{\"field_name\":\"weight\",\"value\":70},\"oops\",{\"field_name\":\"weight\"}],"
				+ "\"page\":1,\"pages\":1,\"total\":3,\"query_id\":\"q\"}}");
		assertEquals(1, result.getDataList().size());
		assertEquals(3, result.getTotal());
		assertEquals("q", result.getQueryId());
		assertEquals(0, MHQuery.handleReadResponse(null).getDataList().size());
	}
}
