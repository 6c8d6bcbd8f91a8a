/*
 * Checks that MHHealthData, built from one fixed JSON record, returns each field through its
 * getters, writes each field back under the same key in toJSONObject, and records a saved state
 * with a message. setUp parses the JSON string before every test method, so each test works on a
 * fresh instance. Most fields get two tests: one on what the constructor read and one on what
 * serialization writes.
 */
package org.renbenex.hapi.alpha.hd;

import java.util.Date;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.util.MHDateUtil;

public class MHHealthDataTest extends TestCase implements MHHealthData.userData{

	/**
	 * The same text is placed in the JSON and used as the expected value, so both date tests
	 * compare against the input exactly as it was given.
	 */
	private String dateString = "2013-01-24";
	/**
	 * The keys are unquoted, which org.json's parser accepts. relative_id is a string here, while
	 * user_id, value and client_id are numbers. The tests below expect every one of them as a
	 * string on reading: "6076", "6", "150" and "10".
	 */
	private String healthDataJSONString = "{renbenex_id: \"mhidx67gt56\"," +
		"user_id: 6076," +
		"relative_id: \"6\"," +
		"date: \"" + dateString + "\"," +
		"time: 13885," +
		"field_name: \"Weight\"," +
		"value: 150," +
		"deleted: false," +
		"updated_at: 1195013893," + 
		"created_at: 1245613885," +
		"client_id: 10," +
		"immutable: false}";
	/**
	 * JUnit 3 runs each test method on a new instance after calling setUp, so this holds a freshly
	 * parsed record in every test.
	 */
	private MHHealthData hd  = null;
	
	@Override
	public void setUp() {
		try {
			JSONObject healthDataJSONObject = new JSONObject(healthDataJSONString);
			hd = new MHHealthData(healthDataJSONObject);
		} catch (JSONException e) {
			// A parse failure fails the test here with a message; without it, hd would stay null
			// and the test would end in a NullPointerException instead.
			assertTrue("Invalid JSON. Did not supply a valid jsonString", false);
		}
	}
	
	public void testConstructorRenbeNexId() {
		assertEquals("RenbeNexIds did not match", "mhidx67gt56", hd.getRenbenexId());
	}
	
	public void testConstructorUserId() {
		assertEquals("UserIds did not match", "6076", hd.getUserId());
	}
	
	public void testConstructorRelativeId() {
		assertEquals("RelativeIds did not match", "6", hd.getRelativeId());
	}
	
	public void testConstructorDate() {
		// Date.equals compares milliseconds, so the constructor must produce the same instant as
		// this UTC parse of 2013-01-24 with the yyyy-MM-dd pattern.
		Date d = MHDateUtil.getUTCDateFromString(dateString, "yyyy-MM-dd");
		assertEquals("Dates did not match", d, hd.getDate());
	}
	
	public void testConstructorTime() {
		// The expected value is the raw number from the JSON, so the constructor must keep time as
		// given with no unit conversion.
		assertEquals("Time did not match", 13885L, hd.getTimeOfDay());
	}
	
	public void testConstructorFieldName() {
		// The JSON key is field_name, but the value is read through getFieldId.
		assertEquals("Field Name did not match", "Weight", hd.getFieldId());
	}
	
	public void testConstructorValue() {
		// value is the JSON number 150 but is expected back as the string "150".
		assertEquals("Value did not match", "150", hd.getValue());
	}
	
	public void testConstructorDeleted() {
		assertEquals("Deleted did not match", false, hd.isDeleted());
	}
	
	public void testConstructorUpdatedAt() {
		assertEquals("updatedAt did not match", 1195013893L, hd.getUpdatedAt());
	}
	
	public void testConstructorCreatedAt() {
		assertEquals("createdAt did not match", 1245613885L, hd.getCreatedAt());
	}
	
	public void testConstructorClientId() {
		assertEquals("clientId did not match", "10", hd.getClientId());
	}
	
	public void testConstructorImmutable() {
		assertEquals("immutable did not match", false, hd.isImmutable());
	}
	
	public void testToJSONobjectNotNull() {
		JSONObject obj = hd.toJSONObject();
		assertNotNull(obj);
	}
	
	/**
	 * Each toJSONObject test compares against the getter rather than a literal, so it checks that
	 * serialization matches what the object holds.
	 */
	public void testToJSONobjectRenbeNexId() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("RenbeNexIds did not match", hd.getRenbenexId(), obj.getString("renbenex_id"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectUserId() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("UserIds did not match", hd.getUserId(), obj.getString("user_id"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectRelativeId() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("RelativeIds did not match", hd.getRelativeId(), obj.getString("relative_id"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectDate() {
		JSONObject obj = hd.toJSONObject();
		try {
			// The date is compared with the original text, so toJSONObject must format the stored
			// Date back as yyyy-MM-dd.
			assertEquals("Dates did not match", dateString, obj.getString("date"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectTime() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("Time did not match", hd.getTimeOfDay(), obj.getLong("time"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectFieldName() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("Field Name did not match", hd.getFieldId(), obj.getString("field_name"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectValue() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("Value did not match", hd.getValue(), obj.getString("value"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectDeleted() {
		JSONObject obj = hd.toJSONObject();
		// optBoolean returns false when the key is missing or is not a boolean, so with deleted
		// set to false this passes even if the key is never written.
		assertEquals("Deleted did not match", hd.isDeleted(), obj.optBoolean("deleted"));
	}
	
	public void testToJSONobjectUpdatedAt() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("updatedAt did not match", hd.getUpdatedAt(), obj.getLong("updated_at"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectCreatedAt() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("createdAt did not match", hd.getCreatedAt(), obj.getLong("created_at"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectClientId() {
		JSONObject obj = hd.toJSONObject();
		try {
			assertEquals("clientId did not match", hd.getClientId(), obj.getString("client_id"));
		} catch (JSONException e) {
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectImmutable() {
		JSONObject obj = hd.toJSONObject();
		// As with deleted, a missing immutable key would also read as false and pass.
		assertEquals("immutable did not match", hd.isImmutable(), obj.optBoolean("immutable"));
	}
	
	/**
	 * The second argument is stored as the status message even though the state is set to saved.
	 */
	public void testSetCommitState() {
		boolean status = true;
		String  error  = "commit error";
		
		hd.setSavedState(status, error);
		
		
		assertTrue("set commit state failed at setting clean", hd.isSaved());
		assertEquals("set status message for commit state failed", error, hd.getStatusMessage());
	}
}
