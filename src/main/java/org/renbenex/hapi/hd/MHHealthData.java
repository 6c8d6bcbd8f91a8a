package org.renbenex.hapi.hd;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.account.MHOAuthManager;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.hapi.util.MHDateUtil;

/**
 * <p>
 * Health Data object stored on RenbeNex.
 * <p>
 * To create new records you create an {@link MHHealthData} and store it using {@link MHBatch}. 
 * To update existing records, you query existing {@link MHHealthData} using {@link MHQuery} and then store them using {@link MHBatch}.
 * <p>
 * To delete a record, you query a {@link MHHealthData} and then delete it using {@link MHBatch#delete(List)}.
 * Or on an individual record, you can use {@link MHHealthData#delete()} or {@link MHHealthData#deleteInBackground(org.renbenex.hapi.callbacks.MHCallback)}.
 * 
 */
public class MHHealthData {
	
	protected String userId;
	
	// Enter the renbenex_id for updating existing data.
	private String renbenex_id;
	private String client_id;
	private String relative_id;
	private Date date;			// date without time
	private long time;			// # of seconds from local midnight
	private String field_id;
	private Object value;
	private boolean deleted;
	private long updated_at;
	private long created_at;
	private boolean immutable;
	private String source_id;
	private String source_type;
	private String origin;
	private boolean saved;
	private String statusMessage;
	
	private static Object simple_date_formatter_mutex = new Object();
	private static SimpleDateFormat simple_date_formatter = null;
	
	public MHHealthData() {
		// A time of -1 means no time of day is set. toJSONObject leaves "time" out while it is
		// negative.
		time = -1;
		
		long now = new Date().getTime() / 1000;			// timestamp in seconds

		setCreatedAtWithoutFlags(now);
	}
	
	/**
	 * Create an MHHealthData with the specified Field Id and value.  Date and time are taken from the timestamp.
	 * @param fieldId - the field id of the health data
	 * @param value - the value of the health data.
	 */
	public MHHealthData(Date timestamp, String fieldId, Object value) {
		time = -1;
		
		// Both stamps come from the given timestamp, not the clock. Example: a timestamp at local
		// 14:30:15 gives the date of that day's local midnight and a time of 52215 seconds
		// (14*3600 + 30*60 + 15).
		long now = timestamp.getTime() / 1000;					// timestamp in seconds
		Date midnight = MHDateUtil.getLocalMidnight(timestamp.getTime()).getTime();
		
		setCreatedAtWithoutFlags(now);
		setDateWithoutFlags(midnight);
		setTimeOfDayWithoutFlags(now - midnight.getTime() / 1000);
		setFieldIdWithoutFlags(fieldId);
		setValueWithoutFlags(value);
		// updated_at is the record's own timestamp and the saved flag stays false, so the record
		// counts as unsaved.
		setUpdatedAtWithoutFlags(now);
	}
	
	public MHHealthData(JSONObject health_data) {
		// optString without a default gives "" when the key is missing. toJSONObject skips an
		// empty renbenex_id, so such a record is written as a new one.
		setRenbenexIdWithoutFlags( health_data.optString(userData.RENBENEX_ID));
		setUserIdWithoutFlags(health_data.optString(userData.USER_ID, ""));
		setRelativeIdWithoutFlags(health_data.optString(userData.RELATIVE_ID, ""));
		
		long now_in_seconds = new Date().getTime() / 1000;
		
		// Missing timestamps fall back to the current time in seconds, not to 0.
		setCreatedAtWithoutFlags(health_data.optLong(userData.CREATED_AT, now_in_seconds));
		setUpdatedAtWithoutFlags(health_data.optLong(userData.UPDATED_AT, now_in_seconds));
		// Without a "date" key the date stays null.
		String date_string = health_data.optString(userData.DATE, null);
		if (date_string != null) {
			setDateWithoutFlags( MHDateUtil.getLocalDateFromString(date_string, "yyyy-MM-dd"));
		}
		
		setDeletedWithoutFlags(health_data.optBoolean(userData.DELETED));
		setFieldIdWithoutFlags(health_data.optString(userData.FIELD_ID));
		setImmutableWithoutFlags(health_data.optBoolean(userData.IMMUTABLE));
		// A missing "time" becomes 0 (midnight), not the -1 "unset" marker used by the other
		// constructors.
		setTimeOfDayWithoutFlags(health_data.optLong(userData.TIME, 0));
		setValueWithoutFlags(health_data.opt(userData.VALUE));
		setClientIdWithoutFlags(health_data.optString(userData.CLIENT_ID));
		
		setSourceIdWithoutFlags(health_data.optString(userData.SOURCE_ID));
		setSourceTypeWithoutFlags(health_data.optString(userData.SOURCE_TYPE));
		// Unlike the lines above, this goes through the public setter. It changes no flags either,
		// so the result is the same. The saved flag is left false here; MHQuery sets it after
		// parsing.
		setOrigin(health_data.optString(userData.ORIGIN));
		
	}
	
	/**
	 * The lint warning is suppressed because the pattern holds only digits and separators, so no
	 * locale is passed. The formatter is built once and then shared by setValueWithoutFlags and
	 * getValueAsDate, which use it only while holding simple_date_formatter_mutex.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat getMHDateSelectFormatter() {
		// Lazily create the shared formatter
		synchronized (simple_date_formatter_mutex) {
			if ( simple_date_formatter == null) {
				simple_date_formatter = new SimpleDateFormat("yyyy-MM-dd");		
			}
		}
	
		return simple_date_formatter;
	}
	
	/**
	 * Every flagged setter marks the record unsaved and sets updated_at to the current time in
	 * seconds.
	 */
	private void setSavedFlags() {
		saved = false;
		
		updateUpdatedAt();
	}

	private void updateUpdatedAt() {
		updated_at = new Date().getTime() / 1000;
	}
	
	/**
	 * Get the Renbenex id for updating or deleting the record.
	 * @return the renbenex_id, stored on renbenex, serves as a unique key for this health data entry.
	 */
	public String getRenbenexId() {
		return renbenex_id;
	}
	
	/**
	 * Set the Renbenex id for updating a record.
	 * @param renbenex_id - set this if you intend to update the specific record.
	 */
	public void setRenbenexId(String renbenex_id) {
		MHDebug.log("Setting renbenex_id: " + renbenex_id);
		setRenbenexIdWithoutFlags(renbenex_id);
	}

	public void setRenbenexIdWithoutFlags(String renbenex_id) {
		this.renbenex_id = renbenex_id;
	}

	/**
	 * Get the client id of the record.
	 * @return the client id you set to this record.
	 */
	public String getClientId() {
		return client_id;
	}

	public void setClientId(String client_id) {
		setClientIdWithoutFlags(client_id);
	}

	public void setClientIdWithoutFlags(String client_id) {
		this.client_id = client_id;
	}

	/**
	 * Get the user_id of this health data.
	 * @return the user_id of this health data.  If not explicitly set, returns the user id of the current user.
	 */
	public String getUserId() {
		// A user id fetched once is cached in userId. If the lookup throws, the unset value (null
		// or empty) is returned as it was.
		if (!TextUtils.isEmpty(userId)) {
			return userId;
		}
		else {
			// if user id is not set, get from current user
			try {
				userId = new MHOAuthManager().getUserId();
			}
			catch (MHHapiException hex) {
				RenbeNex.notifyHandledException("getUserId", hex);
			}
		}

		return userId;
	}

	public void setUserId(String user_id) {
		setUserIdWithoutFlags(user_id);
	}

	public void setUserIdWithoutFlags(String user_id) {
		this.userId = user_id;
	}
	
	public String getRelativeId() {
		return relative_id;
	}

	public void setRelativeId(String relative_id) {
		setRelativeIdWithoutFlags(relative_id);
	}

	public void setRelativeIdWithoutFlags(String relative_id) {
		this.relative_id = relative_id;
	}

	/**
	 * Get the date and time of the health data.
	 * @return date and time of the health data, precise up to the second.
	 */
	public Date getDateTime() {
		// The result is the stored midnight in milliseconds plus the time of day in seconds times
		// 1000. While time is still -1, it falls one second before that midnight.
		long date_time = getDate().getTime();
		long millisecondsSinceMidnight = getTimeOfDay() * 1000;
		date_time = date_time + millisecondsSinceMidnight;
		return new Date(date_time);
	}

	/**
	 * Set the date and time of health data record.
	 * @param dateTime
	 */
	public void setDateTime(Date dateTime) {
		// The split uses the device's default time zone. Example: 09:05:30 local gives that day's
		// midnight and time 32730.
		Calendar c = Calendar.getInstance();
		c.setTime(dateTime); 
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date date = c.getTime();
		
		long time = dateTime.getTime() - date.getTime();
		// convert to seconds
		time = time / 1000;
		// Both setters run the saved flags, so the record ends up unsaved with a fresh updated_at.
		this.setDate(date);
		this.setTimeOfDay(time);
	}

	/**
	 * Get the local date of this health data record.  The date is a midnight-to-midnight time interval in the user's local time zone.
	 * @return the local date of the health data record.
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Set the local date of this health data record.  The date is a midnight-to-midnight time interval in the user's local time zone.
	 * @param date The date of this health data record.
	 */
	public void setDate(Date date) {
		setDateWithoutFlags(date);
		
		setSavedFlags();
	}

	public void setDateWithoutFlags(Date date) {
		// Any time part is dropped: the date is moved to the local midnight of the day it falls
		// on. The time of day is not touched.
		this.date = MHDateUtil.getLocalMidnight(date.getTime()).getTime();
	}

	/**
	 * Get the time of the health data, in seconds from the start of the day.
	 * @return time of the health data, in seconds from the start of the day.
	 */
	public long getTimeOfDay() {
		return time;
	}

	/**
	 * Set the time of the health data, in seconds from the start of the day.
	 * @param timeOfDayFromMidnightInSeconds - time of the health data, in seconds from the start of the day.
	 */
	public void setTimeOfDay(long timeOfDayFromMidnightInSeconds) {
		setTimeOfDayWithoutFlags(timeOfDayFromMidnightInSeconds);
		
		setSavedFlags();
	}

	public void setTimeOfDayWithoutFlags(long timeOfDayFromMidnightInSeconds) {
		time = timeOfDayFromMidnightInSeconds;
	}

	public Calendar getDateTimeAsCalendar() {
		Calendar cal = MHDateUtil.getLocalMidnight(date.getTime());

		// The int cast holds because seconds within a day stay below 86400.
		cal.add(Calendar.SECOND, (int)time);

		return cal;
	}
	
	/**
	 * Get fieldId of the health data record, the id that specifies the type of this field.
	 * @return the fieldId of the health data record, the id that specifies the type of this field.
	 */
	public String getFieldId() {
		return field_id;
	}

	/**
	 * Set fieldId of the health data record, the id that specifies the type of this field.
	 * @param field_id - the fieldId of the health data record, the id that specifies the type of this field.
	 */
	public void setFieldId(String field_id) {
		setFieldIdWithoutFlags(field_id);
		
		setSavedFlags();
	}

	public void setFieldIdWithoutFlags(String field_id) {
		this.field_id = field_id;
	}

	/**
	 * Get the value of the health data record, as an object, can be anything from Strings, Integers, Dates, JSON.
	 * @return the value of the health data record
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Set the value for the health data record.
	 * @param value - the value for the health data record.
	 */
	public void setValue(Object value) {
		setValueWithoutFlags(value);
		
		setSavedFlags();
	}

	/**
	 * Internal function to set the value without setting updatedAt
	 * @param _value - the value to set
	 */
	public void setValueWithoutFlags(Object _value) {
		// A Date value is stored as a "yyyy-MM-dd" string, so its time part is lost.
		// getValueAsDate parses it back to midnight.
		if ( _value instanceof Date) {
			synchronized (simple_date_formatter_mutex) {
				_value = getMHDateSelectFormatter().format((Date) _value);
			}
		}

		setValue_Var(_value);
	}

	protected void setValue_Var(Object _value) {
		this.value = _value;
	}
	
	/**
	 * Get whether or not this health data record has been deleted.
	 * @return
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Set the deleted flag for this health data record.
	 * @param deleted - the deleted flag for this health data record.
	 */
	public void setDeleted(boolean deleted) {
		setDeletedWithoutFlags(deleted);
		
		setSavedFlags();
	}

	public void setDeletedWithoutFlags(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Get the updated timestamp of the health data record.
	 * @return the updated timestamp of the health data record, in Unix timestamp
	 */
	public long getUpdatedAt() {
		return updated_at;
	}
	
	/**
	 * Set the updated timestamp of the health data record.
	 * @param updated_at the timestamp that represents when this record was updated.
	 */
	public void setUpdatedAt(long updated_at) {
		// Unlike most setters, this does not change the saved flag.
		setUpdatedAtWithoutFlags(updated_at);
	}

	public void setUpdatedAtWithoutFlags(long updated_at) {
		this.updated_at = updated_at;
	}
	
	/**
	 * Get the created_at timestamp of the health data.
	 * @return the created_at timestamp, the Unix timestamp representing when this record was created.
	 */
	public long getCreatedAt() {
		return created_at;
	}

	/**
	 * Set the created_at timestamp of the health data.
	 * @param created_at the timestamp that represents when this record was created
	 */
	public void setCreatedAt(long created_at) {
		setCreatedAtWithoutFlags(created_at);
		
		// Changing created_at marks the record unsaved and also replaces updated_at with the
		// current time.
		setSavedFlags();
	}

	public void setCreatedAtWithoutFlags(long created_at) {
		this.created_at = created_at;
	}

	/**
	 * Get whether or not this record is immutable - set by the application.
	 * @return true if data is immutable.
	 */
	public boolean isImmutable() {
		return immutable;
	}

	/**
	 * Set the immutable flag of this record.
	 * @param immutable - true to mark this record as immutable.
	 */
	public void setImmutable(boolean immutable) {
		setImmutableWithoutFlags(immutable);
		
		// updated_at is stamped, but the saved flag is left as it was, unlike setSavedFlags.
		updateUpdatedAt();
	}

	public void setImmutableWithoutFlags(boolean immutable) {
		this.immutable = immutable;
	}

	/**
	 * Get the source id, set by the application, for clients that wish to define their own
	 * unique identifier for the source that added this record.
	 * @return the source id.
	 */
	public String getSourceId() {
		return source_id;
	}

	/**
	 * Set the source id for this record, allowing your application to define a unique identifier for the source that introduced
	 * this record to RenbeNex.
	 * @param source_id - the unique identifier for the source that introduced this record to RenbeNex
	 */
	public void setSourceId(String source_id) {
		setSourceIdWithoutFlags(source_id);
	}

	public void setSourceIdWithoutFlags(String source_id) {
		this.source_id = source_id;
	}

	/**
	 * Get the source type, set by the application, for clients that wish to define their own
	 * string that holds meaning to them, representing the source that added this record.
	 * @return the source type.
	 */
	public String getSourceType() {
		return source_type;
	}

	/**
	 * Set the source type for this record, allowing your application to define a unique string that holds meaning to you, 
	 * representing the source that introduced this record to RenbeNex.
	 * @param source_type - the string type of the source
	 */
	public void setSourceType(String source_type) {
		setSourceTypeWithoutFlags(source_type);
	}

	public void setSourceTypeWithoutFlags(String source_type) {
		this.source_type = source_type;
	}

	/**
	 * Get the origin of this record, allowing your application to check where the entries came from.
	 * @return the origin of this record.
	 */
	public String getOrigin() {
		return origin;
	}

	/**
	 * Set the origin of this health data entry.  Allows your application to check where entries came from.
	 * @param origin
	 */
	public void setOrigin(String origin) {
		setOriginWithoutFlags(origin);
	}

	public void setOriginWithoutFlags(String origin) {
		this.origin = origin;
	}

	public boolean isSaved() {
		return saved;
	}
	
	public void setSaved(boolean saved) {
		setSavedWithoutFlags(saved);
		
		// Only marking the record unsaved stamps updated_at. Marking it saved leaves the timestamp
		// alone.
		if ( !saved) {
			setUpdatedAtWithoutFlags(new Date().getTime() / 1000);
		}
	}

	public void setSavedWithoutFlags(boolean saved) {
		this.saved = saved;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		setStatusMessageWithoutFlags(statusMessage);
	}

	public void setStatusMessageWithoutFlags(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	public String toString() {
		return toJSONObject().toString();
	}
	
	public JSONObject toJSONObject() {
		JSONObject health_data = new JSONObject();

		try {
			// An empty renbenex_id is left out, so the server sees no key to update.
			if (!TextUtils.isEmpty(renbenex_id)) {
				health_data.putOpt("renbenex_id", renbenex_id);
			}
			// The raw field is used, not getUserId(), so an unset user id is not resolved from the
			// current account here. put with a null value leaves the key out.
			health_data.put(userData.USER_ID, userId);
			health_data.putOpt(userData.RELATIVE_ID, relative_id);
			health_data.put(userData.DATE, MHDateUtil.formatDateToLocal(date, "yyyy-MM-dd"));
			// Only a time of 0 or more is sent. The -1 "unset" marker never leaves the client.
			if (time >= 0) {
				health_data.put(userData.TIME, time);
			}
			health_data.put(userData.FIELD_ID, field_id);
			health_data.put(userData.VALUE, value);
			health_data.put(userData.DELETED, deleted);
			health_data.put(userData.UPDATED_AT, updated_at);
			health_data.put(userData.CREATED_AT, created_at);
			health_data.putOpt(userData.CLIENT_ID, client_id);
			health_data.put(userData.IMMUTABLE, immutable);
			health_data.put(userData.SOURCE_ID, source_id);
			health_data.put(userData.SOURCE_TYPE, source_type);
			health_data.put(userData.ORIGIN, origin);

			return health_data;
		} catch (JSONException e) {
			// If a put throws, the object is returned with whatever was added before the failure.
			e.printStackTrace();
		}

		return health_data;
	}

	// Helper method
	public JSONObject getValueAsJSON() {
		if (getValue() != null && getValue() instanceof JSONObject) {
			return (JSONObject) getValue();
		} else {
			return new JSONObject();
		}
	}

	public int getValueAsInt() {
		if (getValue() == null) {
			return 0;
		} else {
			Object value = getValue();
			// A String value is parsed. An unparseable one such as "12.5" gives 0 and is reported.
			// Any other non-Number type fails the cast below with ClassCastException.
			if (value instanceof String) {
				try {
					return Integer.parseInt((String)value);
				}
				catch (NumberFormatException ex) {
					RenbeNex.notifyHandledException("getValueAsInt", ex);
					return 0;
				}
			}
			return ((Number) value).intValue();
		}
	}

	public float getValueAsFloat() {
		if (getValue() == null) {
			return 0;
		} else {
			Object value = getValue();
			if (value instanceof String) {
				try {
					return Float.parseFloat((String)value);
				}
				catch (NumberFormatException ex) {
					RenbeNex.notifyHandledException("getValueAsFloat", ex);
					return 0;
				}
			}
			return ((Number) value).floatValue();
		}
	}

	public double getValueAsDouble() {
		if (getValue() == null) {
			return 0;
		} else {
			Object value = getValue();
			// A String value is parsed, as in the int and float variants.
			if (value instanceof String) {
				try {
					return Double.parseDouble((String)value);
				}
				catch (NumberFormatException ex) {
					RenbeNex.notifyHandledException("getValueAsDouble", ex);
					return 0;
				}
			}
			return ((Number) value).doubleValue();
		}
	}

	public Date getValueAsDate() {
		String dateString = getValueAsStringValue();
		Date date = null;
		try {
			// The value is read through getValueAsStringValue, so a singleSelect value is parsed
			// by its choice name. A null or unparseable string returns null after reporting.
			synchronized (simple_date_formatter_mutex) {
				date = getMHDateSelectFormatter().parse(dateString);
			}
		} catch (ParseException e) {
			RenbeNex.notifyHandledException("getValueAsDate", e);
		} catch (Exception e) {
			RenbeNex.notifyHandledException("getValueAsDate", e);
		}

		return date;
	}

	public boolean getValueAsBoolean() {
		// Only the string "true", in any case, gives true. A null value gives false.
		return Boolean.parseBoolean(getValueAsStringValue());
	}

	public String getValueAsStringKey() {
		return (getValue() != null) ? getValue().toString() : null;
	}

	public String getValueAsStringValue() {
		MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitions().get(getFieldId());
		if (dataDef == null) {
			return getValueAsStringKey();
		}
		else if (dataDef.getType().equalsIgnoreCase("singleSelect")) {
			List<MHDataDef.MHDataDefChoice> choices = dataDef.getChoices();
			for (MHDataDef.MHDataDefChoice choice : choices) {
				// equals compares the choice id with the raw value object, so a value of a
				// different type than the id never matches and the key string is returned instead.
				if (choice.getId().equals(getValue())) {
					return choice.getName();
				}
			}
		}

		return getValueAsStringKey();
	}

	/**
	 * Saves the health data values synchronously to renbenex.
	 * @exception org.renbenex.hapi.MHHapiException with an error code.
	 */
	public void save() throws MHHapiException {
		MHBatch.save(Arrays.asList(new MHHealthData[] {this}));
	}

	/**
	 * Saves the health data values asynchronously to renbenex.
	 */
	public void saveInBackground() {
		saveInBackground(null);
	}

	/**
	 * @see #saveInBackground()
	 * @param callback - the callback to be notified when saving is done.
	 */
	public void saveInBackground(final MHCallback callback) {
		new MHAsyncTask<Void>() {

			@Override
			public Void doInBackground() {
				try {
					save();
				} catch (MHHapiException e) {
					RenbeNex.notifyHandledException("saveInBackground", e);
					setSavedState(false, e.getMessage());
				}
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				if (callback != null) {
					// The callback runs even when saving failed; the record is then left unsaved,
					// with the error as its status message.
					callback.done();
				}
			}
		}.execute();
	}

	public void delete() throws MHHapiException {
		// The deleted flag is set first so that the batch sends this record marked deleted.
		setDeleted(true);

		MHBatch.delete(Arrays.asList(new MHHealthData[] { this }));
	}

	/**
	 * Deletes the health data asynchronously.
	 */
	public void deleteInBackground() {
		deleteInBackground(null);
	}

	/**
	 * @see #deleteInBackground()
	 * @param callback - the callback to be notified when deleting is done.
	 */
	public void deleteInBackground(final MHCallback callback) {
		// The flag is set on the calling thread so isDeleted() is true at once. The background
		// delete() sets it again and re-stamps updated_at.
		setDeleted(true);
		new MHAsyncTask<Void>() {

			@Override
			public Void doInBackground() {
				try {
					delete();
				} catch (MHHapiException e) {
					RenbeNex.notifyHandledException("deleteInBackground", e);
					setSavedState(false, e.getMessage());
				}
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				if (callback != null) {
					callback.done();
				}
			}
		}.execute();
	}

	public void setSavedState(boolean clean, String errorMessage) {
		// Both fields are written directly: updated_at is not touched, and a null message clears
		// the previous one.
		saved = clean;
		statusMessage = errorMessage;
	}

	public interface userData {

		public static final String RENBENEX_ID = "renbenex_id";
		public static final String USER_ID = "user_id";
		public static final String RELATIVE_ID = "relative_id";
		public static final String DATE = "date";
		public static final String TIME = "time";
		/**
		 * The field id is sent and read under the key "field_name", not "field_id".
		 */
		public static final String FIELD_ID = "field_name";
		public static final String VALUE = "value";
		public static final String DELETED = "deleted";
		public static final String UPDATED_AT = "updated_at";
		public static final String CREATED_AT = "created_at";
		public static final String CLIENT_ID = "client_id";
		public static final String IMMUTABLE = "immutable";
		public static final String SOURCE_ID = "source_id";
		public static final String SOURCE_TYPE = "source_type";
		public static final String ORIGIN = "origin";

	}
}
