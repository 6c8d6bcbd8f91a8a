/*
 * Checks MHHealthData without a server. It covers how a date-time splits into a day and a time of
 * day, how the stored value converts to each type with its fallbacks, and how a row maps to and
 * from JSON. Every time is built by localTime on one fixed day in the default time zone, so the
 * expected values hold in any zone.
 */
package org.renbenex.hapi.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MHHealthDataTest {

	private static Date localTime(int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		// clear also zeroes the milliseconds, so Dates built from the same fields compare equal.
		c.clear();
		c.set(2024, Calendar.JANUARY, 15, hour, minute, second);
		return c.getTime();
	}

	@Test
	public void splitsDateAndTimeOfDay() {
		MHHealthData hd = new MHHealthData(localTime(14, 30, 15), "weight", 70.5);
		assertEquals(localTime(0, 0, 0), hd.getDate());
		// Time of day is in seconds since midnight: 14*3600 + 30*60 + 15 = 52215.
		assertEquals(52215, hd.getTimeOfDay());
		assertEquals(localTime(14, 30, 15), hd.getDateTime());
		assertFalse(hd.isSaved());

		hd.setSavedState(true, null);
		// Changing the date-time clears the saved flag, so the row has to be saved again.
		hd.setDateTime(localTime(9, 5, 30));
		assertEquals(localTime(0, 0, 0), hd.getDate());
		// 9*3600 + 5*60 + 30 = 32730.
		assertEquals(32730, hd.getTimeOfDay());
		assertFalse(hd.isSaved());
	}

	@Test
	public void convertsValuesWithFallbacks() {
		MHHealthData hd = new MHHealthData(new Date(), "steps", "12");
		assertEquals(12, hd.getValueAsInt());
		assertEquals(12f, hd.getValueAsFloat(), 0f);
		hd.setValue("12.5");
		// "12.5" does not parse as an int, so getValueAsInt falls back to 0, while the float and
		// double forms parse it.
		assertEquals(0, hd.getValueAsInt());
		assertEquals(12.5f, hd.getValueAsFloat(), 0f);
		assertEquals(12.5, hd.getValueAsDouble(), 0);
		hd.setValue(3.25);
		// A numeric value is truncated to 3 for the int form, unlike the string "12.5", which gave
		// 0.
		assertEquals(3, hd.getValueAsInt());
		assertEquals(3.25, hd.getValueAsDouble(), 0);
		assertEquals("3.25", hd.getValueAsStringKey());
		hd.setValue("TRUE");
		// The boolean form ignores case.
		assertTrue(hd.getValueAsBoolean());

		// a Date value keeps only its day
		hd.setValue(localTime(14, 30, 15));
		assertEquals("2024-01-15", hd.getValue());
		assertEquals(localTime(0, 0, 0), hd.getValueAsDate());
		hd.setValue("not a date");
		// A value that does not parse as a date gives null.
		assertNull(hd.getValueAsDate());

		hd.setValue(null);
		// With a null value every number form gives 0, the boolean form false, the string key
		// null, and the JSON form has length 0.
		assertEquals(0, hd.getValueAsInt());
		assertEquals(0f, hd.getValueAsFloat(), 0f);
		assertEquals(0, hd.getValueAsDouble(), 0);
		assertFalse(hd.getValueAsBoolean());
		assertNull(hd.getValueAsStringKey());
		assertEquals(0, hd.getValueAsJSON().length());
	}

	@Test
	public void writesAndReadsJSON() throws Exception {
		MHHealthData hd = new MHHealthData(localTime(7, 0, 0), "weight", 70.5);
		hd.setUserId("42");
		hd.setClientId("app");
		hd.setSourceId("scale-1");
		hd.setImmutable(true);

		JSONObject json = hd.toJSONObject();
		// a row without a renbenex id goes to the server as a new one
		assertFalse(json.has("renbenex_id"));
		assertEquals("weight", json.getString("field_name"));
		assertEquals("2024-01-15", json.getString("date"));
		// Time is written as seconds since midnight: 7*3600 = 25200.
		assertEquals(25200, json.getLong("time"));

		// The id is added only to the JSON, so the round trip can check that it is read back.
		json.put("renbenex_id", "r-1");
		MHHealthData back = new MHHealthData(new JSONObject(json.toString()));
		assertEquals("r-1", back.getRenbenexId());
		assertEquals("42", back.getUserId());
		assertEquals("app", back.getClientId());
		assertEquals("scale-1", back.getSourceId());
		assertEquals(localTime(7, 0, 0), back.getDateTime());
		assertEquals(70.5, back.getValueAsDouble(), 0);
		// createdAt passes through the round trip unchanged.
		assertEquals(hd.getCreatedAt(), back.getCreatedAt());
		assertTrue(back.isImmutable());

		// without a time the row starts at midnight; without a date it has none
		MHHealthData bare = new MHHealthData(new JSONObject("{\"field_name\":\"notes\"}"));
		assertEquals(0, bare.getTimeOfDay());
		assertNull(bare.getDate());
		// A missing renbenex_id reads back as "", not null.
		assertEquals("", bare.getRenbenexId());
	}
}
