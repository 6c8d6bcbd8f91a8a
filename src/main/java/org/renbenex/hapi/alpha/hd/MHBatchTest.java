/*
 * Tests MHBatch.handleSaveResponse against canned server responses, using five items parsed from
 * one JSON template that differ only in renbenex id and client id. Each success test builds the
 * create or update sublist by renbenex id, resets every item to unsaved, and checks the saved
 * flag, id and status message by position in hdList. Response entries are matched to the sublist
 * by index, so the order in which sublists are built decides which item each entry affects. The
 * failure test expects an exception for a non-zero status code.
 */
package org.renbenex.hapi.alpha.hd;

import java.util.ArrayList;

import junit.framework.TestCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.MHHapiException;

/**
 * Tests handleSaveResponse on five items. Positions 0, 2 and 4 have renbenex ids (the update
 * group); positions 1 and 3 do not (the create group).
 */
public class MHBatchTest extends TestCase {
	ArrayList<MHHealthData> hdList;
	/**
	 * Record which hdList positions fall in the update group and which in the create group.
	 */
	JSONArray updateArray = null;
	JSONArray createArray = null;

	public void setUp() {
		hdList = new ArrayList<MHHealthData>();
		String dateString = "2013-01-24";
		// org.json accepts these unquoted keys, so the template parses without quoting each name.
		String healthDataJSONString =

		"{renbenex_id: \"mhid_00001\"," + 
		"user_id: 6076," + 
		"relative_id: \"6\"," + 
		"date: \""+ dateString + "\","+ 
		"time: 13885," +
		"field_name: \"Weight\"," +
		"value: 150," + 
		"deleted: false," + 
		"updated_at: 1195013893," + 
		"created_at: 1245613885," + 
			"client_id: 1," + 
		"immutable: false}";

		JSONObject hdJSON;
		try {
			// MHHealthData copies each value into its own fields, so changing one item's ids
			// leaves the other items untouched.
			hdJSON = new JSONObject(healthDataJSONString);
			// All five items are parsed from the same JSON and differ only in the renbenex id and
			// client id set right after each one.
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size() - 1).setRenbenexId("mhid_00001");
			hdList.get(hdList.size() - 1).setClientId("1");
			hdList.add(new MHHealthData(hdJSON));
			// Cleared because the template carries an id; without this, every item would land in
			// the update group.
			hdList.get(hdList.size() - 1).setRenbenexId(null);
			hdList.get(hdList.size() - 1).setClientId("2");
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size() - 1).setRenbenexId("mhid_00003");
			hdList.get(hdList.size() - 1).setClientId("3");
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size() - 1).setRenbenexId(null);
			hdList.get(hdList.size() - 1).setClientId("4");
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size() - 1).setRenbenexId("mhid_00005");
			hdList.get(hdList.size() - 1).setClientId("5");
		} catch (JSONException e) {
			// Forces setUp to fail when the template cannot be parsed.
			assertTrue("Something failed with JSONException in creating a list of hd objects", false);
		}

		try {
			updateArray = new JSONArray("[0, 2, 4]");
			createArray = new JSONArray("[1, 3]");
		} catch (JSONException e) {
			assertTrue("JSONException in setUp at settingup create and update arrays", false);
		}

		for (MHHealthData hd : hdList) {
			// Every item starts out saved; the two success tests reset this to false before
			// calling handleSaveResponse.
			hd.setSaved(true);
		}
	}

	public void testHandleSaveResponseSuccessfulResponseCreate() {
		String response = "{\"status_code\":0, " 
				+ "\"data\":[" 
				+ " {\"id\": \"mhid_00002\", \"client_id\":\"2\" }," 
				+ " {\"errors\": \"error message\", \"client_id\":\"4\" }" 
				+ " ]" 
				+ "}";

		// Collects positions 1 and 3 in order, so response entry 0 belongs to hdList[1] and entry
		// 1 to hdList[3].
		ArrayList<MHHealthData> createList = new ArrayList<MHHealthData>();
		for (MHHealthData hd : hdList) {
			if (hd.getRenbenexId() == null) {
				createList.add(hd);
			}
			// Clearing saved also refreshes updatedAt, and it covers every item, so any saved flag
			// seen afterwards was set by handleSaveResponse.
			hd.setSaved(false);
		}

		int responseCode = -1;
		try {
			responseCode = new MHBatch().handleSaveResponse(createList, response);
		} catch (MHHapiException he) {
			assertTrue("MHHapiException while doing handleSaveResponse code " + he.getMHExceptionCode() + " ", false);
		}
		assertEquals("Response code should be 0 but it is " + responseCode, 0, responseCode);

		// When succesful response of these two creates, what happens to positions.

		assertFalse("setSaved status failed for position : 0", hdList.get(0).isSaved());
		assertTrue("setSaved status failed for position : 1", hdList.get(1).isSaved());
		assertEquals("Renbenex Id did not match at position 1", "mhid_00002", hdList.get(1).getRenbenexId());
		assertFalse("setSaved status failed for position : 2", hdList.get(2).isSaved());
		assertFalse("setSaved status failed for position : 3", hdList.get(3).isSaved());
		// The second entry holds only an errors field, so position 3 is expected to keep a null
		// id, stay unsaved and carry the message.
		assertNull("This should be null because of error at position 3", hdList.get(3).getRenbenexId());
		assertEquals("Error string did not match at position 3", "error message", hdList.get(3).getStatusMessage());
		// Update-group items are not in createList, so positions 0, 2 and 4 must remain unsaved.
		assertFalse("setSaved status failed for position : 4", hdList.get(4).isSaved());
	}

	public void testHandleSaveResponseSuccessfulResponseUpdate() {
		String response = "{\"status_code\":0, " 
				+ "\"data\":[" 
				+ " {\"id\": \"mhid_00001\", \"client_id\":\"1\" }," 
				+ " {\"id\": \"mhid_00003\", \"errors\": \"error message\", \"client_id\":\"3\" }," 
				+ " {\"id\": \"mhid_00005\", \"ignored\": true, \"client_id\":\"5\" }" 
				+ " ]" 
				+ "}";

		// Collects positions 0, 2 and 4, so the three response entries map to them in that order.
		ArrayList<MHHealthData> updateList = new ArrayList<MHHealthData>();
		for (MHHealthData hd : hdList) {
			if (hd.getRenbenexId() != null) {
				updateList.add(hd);
			}
			hd.setSaved(false);
		}

		int responseCode = -1;
		try {
			responseCode = new MHBatch().handleSaveResponse(updateList, response);
		} catch (MHHapiException he) {
			assertTrue("MHHapiException while doing handleSaveResponse code " + he.getMHExceptionCode() + " ", false);
		}
		assertEquals("Response code should be 0 but it is " + responseCode, 0, responseCode);

		assertTrue("setSaved status failed for position : 0", hdList.get(0).isSaved());
		assertFalse("setSaved status failed for position : 1", hdList.get(1).isSaved());
		assertFalse("setSaved status failed for position : 2", hdList.get(2).isSaved());
		// The errors field makes handleSaveResponse mark the item unsaved and store the message.
		assertEquals("Error string did not match at position 2", "error message", hdList.get(2).getStatusMessage());
		assertFalse("setSaved status failed for position : 3", hdList.get(3).isSaved());
		// optString turns the boolean ignored value into "true", which is non-empty, so position 4
		// is marked saved.
		assertTrue("setSaved status failed for position : 4", hdList.get(4).isSaved());
	}

	public void testHandleSaveResponseFailedResponse() {
		// A non-zero status makes handleSaveResponse throw before it reads data, so data being an
		// object is never examined.
		String response = "{\"status_code\":2, \"data\":{}}";
		try {
			new MHBatch().handleSaveResponse(hdList, response);
			// Reached only when no exception is thrown, which fails the test.
			assertTrue("Hapi Exception is expected here", false);

		} catch (MHHapiException e) {
			// The catch is the passing path; this assertion cannot fail.
			assertTrue("MHHapiException while doing handleSaveResponse code " + e.getMHExceptionCode() + " ", true);
		}

		for (MHHealthData hd : hdList) {
			assertFalse("setsaved status failed for item with client id " + hd.getClientId(), hd.isSaved());
		}
	}

}
