/*
 * Converts between Date, Calendar, millisecond times and strings, using SimpleDateFormat with
 * Locale.US. Time zones are cached under tz_mutex. getDefault caches the JVM default zone until
 * setDefaultTimeZone or resetCachedTimeZone clears it, and getTimeZone memoizes zones by ID. The
 * local-midnight and time-of-day helpers use that cached default. The UTC-midnight helpers copy a
 * calendar's year, month and day into a UTC calendar. Parsing and formatting fall back to the
 * yyyy-MM-dd HH:mm:ss pattern, and most helpers return null for null input.
 */
package org.renbenex.hapi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.renbenex.hapi.RenbeNex;

public class MHDateUtil
{
	public static interface format
    {
    	public static final String YYYY_MM_DD              = "yyyy-MM-dd";
    	public static final String YYYY_MM_DD__HH_MM_SS    = "yyyy-MM-dd HH:mm:ss";
    }
	
    /**
     * Cache of zones keyed by the string given to getTimeZone; entries are never removed, and
     * every access holds tz_mutex.
     */
    protected static Map<String,TimeZone> mTimeZoneHash = new HashMap<String,TimeZone>();
    protected static TimeZone mDefaultTZ = null;
    protected static final Object tz_mutex = new Object();

	/**
	 * Because of the cache, a TimeZone.setDefault made elsewhere is not seen here until
	 * resetCachedTimeZone is called.
	 */
	public static TimeZone getDefault()
    {
        synchronized(tz_mutex)
        {
            if (mDefaultTZ == null)
            {
                mDefaultTZ = TimeZone.getDefault();
            }

            return mDefaultTZ;
        }
    }

    public static void setDefaultTimeZone(final String timezoneID)
    {
        synchronized(tz_mutex)
        {
            // TimeZone.getTimeZone returns GMT for an unknown ID, so a bad ID makes GMT the JVM
            // default; clearing the cache lets the next getDefault pick up the new zone.
            TimeZone.setDefault(TimeZone.getTimeZone(timezoneID));
            mDefaultTZ = null;
        }
    }

    public static void resetCachedTimeZone()
    {
        synchronized(tz_mutex)
        {
            mDefaultTZ = null;
        }
    }

    public static TimeZone getTimeZone(final String abbr)
    {
        synchronized(tz_mutex)
        {
            // An unknown ID is cached as the GMT zone that TimeZone.getTimeZone returns for it.
            TimeZone tz = mTimeZoneHash.get(abbr);
            if (tz == null)
            {
                tz = TimeZone.getTimeZone(abbr);
                mTimeZoneHash.put(abbr, tz);
            }
            return tz;
        }
    }

	public static Calendar getLocalMidnight(final Calendar cal)
    {
        if (cal == null)
        {
            return null;
        }
        
        return getLocalMidnight(cal.getTime().getTime());
    }

    public static Calendar getLocalMidnight(final Date date)
    {
        if (date == null)
        {
            return null;
        }
        
        return getLocalMidnight(date.getTime());
    }

    /**
     * Keeps the calendar date in the cached default zone and zeroes the time fields, e.g.
     * 14:30:15.250 local becomes 00:00:00.000 on the same day.
     */
    public static Calendar getLocalMidnight(final long timeInMillis)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(getDefault());
        cal.setTimeInMillis(timeInMillis);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE,      0);
        cal.set(Calendar.SECOND,      0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    public static long getTimeOfDay(final Calendar cal)
    {
        return getTimeOfDay(cal.getTimeInMillis());
    }

    public static long getTimeOfDay(final Date date)
    {
        return getTimeOfDay(date.getTime());
    }

    /**
     * Milliseconds since local midnight, e.g. 01:00:30 local gives 3630000.
     */
    public static long getTimeOfDay(final long timeInMillis)
    {
        long midnight = getLocalMidnight(timeInMillis).getTime().getTime();
        return timeInMillis - midnight;
    }

    public static Calendar getUTCMidnight(final Calendar calendar)
    {
        if (calendar == null)
        {
            return null;
        }

        // The fields are read in the source calendar's own zone, so the result is that calendar's
        // date at 00:00 UTC, not the UTC date of the same instant. For example, 23:00 on the 5th
        // in UTC-5 gives midnight UTC on the 5th.
        GregorianCalendar cal = new GregorianCalendar(getTimeZone("UTC"));
        cal.set(GregorianCalendar.YEAR,         calendar.get(GregorianCalendar.YEAR));
        cal.set(GregorianCalendar.MONTH,        calendar.get(GregorianCalendar.MONTH));
        cal.set(GregorianCalendar.DAY_OF_MONTH, calendar.get(GregorianCalendar.DAY_OF_MONTH));
        cal.set(GregorianCalendar.HOUR_OF_DAY,  0);
        cal.set(GregorianCalendar.MINUTE,       0);
        cal.set(GregorianCalendar.SECOND,       0);
        cal.set(GregorianCalendar.MILLISECOND,  0);

        return cal;
    }

    public static Calendar getUTCMidnight(final Date date)
    {
        if (date == null)
        {
            return null;
        }

        return getUTCMidnight(date.getTime());
    }

    /**
     * The calendar uses the JVM default zone, so the day chosen is that zone's day for this
     * instant.
     */
    public static Calendar getUTCMidnight(final long timeInMillis)
    {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeInMillis);

        return getUTCMidnight(calendar);
    }

    public static long getCurrentTimeInSeconds()
    {
        return new Date().getTime() / 1000;
    }

    /*
     * returns true if duration milliseconds have elapsed after startTimeInMilliseconds
     * e.g. hasTimeElapsed(initialTime, 1000) returns true if initial time was over one second ago up to now
     */
    public static boolean hasTimeElapsed(final long startTimeInMilliseconds, final long durationInMilliseconds)
    {
        long now = System.currentTimeMillis();
        // Inclusive: when exactly the duration has passed, the result is true.
        if ((startTimeInMilliseconds + durationInMilliseconds) <= now)
            return true;
        else return false;
    }

    public static String formatDate(final Date date, final String format)
	{
        return formatDate(date, format, MHDateUtil.getDefault());
	}

    public static String formatDate(final Date date, final String format, final String tz)
    {
        return formatDate(date, format, MHDateUtil.getTimeZone(tz));
    }

    /**
     * A null tz leaves the formatter in the JVM default zone; building a formatter per call means
     * none is shared between threads.
     */
    public static String formatDate(final Date date, String format, final TimeZone tz)
	{
    	//If date is null then return null
    	if(date == null){ return null;}
    	
    	//If format is null then default to "yyyy-MM-dd HH:mm:ss" format
        if (format == null)
        {
        	format = MHDateUtil.format.YYYY_MM_DD__HH_MM_SS;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);

        if (tz != null)
        {
            dateFormat.setTimeZone(tz);
        }
        
        return dateFormat.format(date);
	}

    public static String formatDateToUTC(final Date date, final String format)
    {
        return formatDate(date, format, "UTC");
    }

    public static Date getUTCDateFromString(final String dateString, final String format)
    {
        return getDateFromString(dateString, format, "UTC");
    }

    public static Date getLocalDateFromString(final String dateString, final String format)
    {
        return getDateFromString(dateString, format, getLocalTimeZoneAbbr());
    }

    /**
     * A string that does not match format is reported and yields null; parse reads from the start,
     * so extra text after a match is accepted.
     */
    public static Date getDateFromString(final String dateString, String format, final String timeZone)
    {
    	if( dateString == null) { return null; }
    	
        if (format == null)
        {
        	format = MHDateUtil.format.YYYY_MM_DD__HH_MM_SS;
        }

        SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);

        if (timeZone != null)
        {
            df.setTimeZone(MHDateUtil.getTimeZone(timeZone));
        }

        Date date = null;
        try
        {
            date = df.parse(dateString);
        }
        catch (ParseException e)
        {
            RenbeNex.notifyHandledException("getDateFromString", e);
        }

        return date;
    }

    /**
     * Millisecond zero, the Unix epoch.
     */
    public static Date getBeginningOfTime()
    {
    	return new Date(0);
    }
    
    /**
     * Gives the current month, day and time of day in the default zone, with only the year field
     * replaced.
     */
    public static Date getEndOfTime()
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.YEAR, 2030);
    	
    	return calendar.getTime();
    }

    /**
     * Unlike formatDate, a null date gives an empty string here.
     */
    public static String formatDateToLocal(Date date, String format)
    {
    	if(date == null){ return "";}
        return formatDate(date, format,  getDefault());
    }


    /**
     * date must not be null; the Calendar uses the JVM default zone and locale.
     */
    public static Calendar dateToCalendar(final Date date)
    {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	return cal;
    }

	public static String getLocalTimeZoneAbbr() {
		return getDefault().getID();
	}

}
