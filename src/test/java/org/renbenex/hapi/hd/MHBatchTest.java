/*
 * Checks MHBatch save and delete against the local server with a signed-in session. It covers
 * per-row results in a mixed batch, updates keeping their ids, a refused save, and deletion of
 * both stored and never-stored rows. queryAll gathers every page for one field, to show what the
 * server kept.
 */
package org.renbenex.hapi.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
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
public class MHBatchTest {

	@Rule
	public final MHTestSession session = new MHTestSession(true);

	private static List<MHHealthData> queryAll(String field) throws MHHapiException {
		return MHQuery.queryForAllPages(null, null, Arrays.asList(field));
	}

	@Test
	public void savesNewRowsThenUpdatesThem() throws Exception {
		MHHealthData weight = new MHHealthData(new Date(), "weight", 70);
		weight.save();
		MHHealthData steps = new MHHealthData(new Date(), "steps", 1000);
		// A null field name makes the server reject this row, while the rest of the batch is still
		// saved.
		MHHealthData broken = new MHHealthData(new Date(), null, 1);
		MHBatch.save(Arrays.asList(steps, broken));

		assertTrue(weight.isSaved());
		assertNotNull(weight.getRenbenexId());
		assertTrue(steps.isSaved());
		// the server answers a row without a field name with errors
		assertFalse(broken.isSaved());
		assertEquals("field_name is missing", broken.getStatusMessage());

		String id = weight.getRenbenexId();
		weight.setValue(71);
		assertFalse(weight.isSaved());
		// The changed row is sent with its id and is updated, while the new row is created, so two
		// weight rows are stored afterwards.
		MHBatch.save(Arrays.asList(weight, new MHHealthData(new Date(), "weight", 72)));
		assertTrue(weight.isSaved());
		assertEquals(id, weight.getRenbenexId());

		List<MHHealthData> stored = queryAll("weight");
		assertEquals(2, stored.size());
		// Only the updated row is checked here; the other row holds 72.
		for (MHHealthData row : stored) {
			if (row.getRenbenexId().equals(id)) {
				assertEquals(71, row.getValueAsInt());
			}
		}
	}

	@Test
	public void aRefusedSaveThrowsItsStatus() throws Exception {
		// With a token the server refuses, save throws ACCESS_DENIED and the row stays unsaved.
		MHAuthenticationHelper.setAccessToken("not-a-token");
		MHHealthData weight = new MHHealthData(new Date(), "weight", 70);
		try {
			weight.save();
			fail("saved without a valid token");
		} catch (MHHapiException e) {
			assertEquals(MHC.statusCode.ACCESS_DENIED, e.getMHExceptionCode());
		}
		assertFalse(weight.isSaved());
	}

	@Test
	public void deletesStoredRowsOnTheServer() throws Exception {
		MHHealthData stored = new MHHealthData(new Date(), "weight", 70);
		stored.save();
		MHHealthData local = new MHHealthData(new Date(), "weight", 80);

		// A stored row is deleted on the server but can still be queried, flagged as deleted. A
		// row with no id is only marked saved.
		MHBatch.delete(Arrays.asList(stored, local));
		assertTrue(stored.isDeleted());
		assertTrue(stored.isSaved());
		// never sent: only marked saved here
		assertTrue(local.isSaved());
		assertNull(local.getRenbenexId());

		List<MHHealthData> rows = queryAll("weight");
		// local was never sent, so the only weight row on the server is the deleted one.
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).isDeleted());
	}
}
