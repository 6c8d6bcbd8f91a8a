package org.renbenex.hapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MHDateUtilTest {

	private final TimeZone original = TimeZone.getDefault();

	@After
	public void tearDown() {
		MHDateUtil.setDefaultTimeZone(original.getID());
	}

	@Test
	public void midnightTimeOfDayAndFormatsRoundTrip() {
		MHDateUtil.setDefaultTimeZone("America/New_York");
		// 2024-01-15 19:30:00 UTC is 14:30 in New York
		Date utc = MHDateUtil.getUTCDateFromString("2024-01-15 19:30:00", null);
		assertEquals("2024-01-15 14:30:00", MHDateUtil.formatDate(utc, null));
		assertEquals(52200000L, MHDateUtil.getTimeOfDay(utc));
		Calendar midnight = MHDateUtil.getLocalMidnight(utc);
		assertEquals("2024-01-15 05:00:00", MHDateUtil.formatDateToUTC(midnight.getTime(), null));
		assertEquals(midnight.getTime(), MHDateUtil.getLocalDateFromString("2024-01-15", "yyyy-MM-dd"));
		assertEquals("2024-01-15", MHDateUtil.formatDateToLocal(utc, "yyyy-MM-dd"));

		// 23:00 New York on the 15th is already the 16th in UTC, yet the UTC midnight keeps the 15th
		Date late = MHDateUtil.getLocalDateFromString("2024-01-15 23:00:00", null);
		assertEquals("2024-01-15 00:00:00", MHDateUtil.formatDateToUTC(MHDateUtil.getUTCMidnight(MHDateUtil.dateToCalendar(late)).getTime(), null));

		assertEquals("", MHDateUtil.formatDateToLocal(null, "yyyy-MM-dd"));
		assertNull(MHDateUtil.formatDate(null, null));
		assertNull(MHDateUtil.getLocalMidnight((Date) null));
	}
}
