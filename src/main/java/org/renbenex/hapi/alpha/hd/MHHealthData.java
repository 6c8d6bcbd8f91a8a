package org.renbenex.hapi.alpha.hd;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.MHHapiException;
import org.renbenex.hapi.alpha.account.MHOAuthManager;
import org.renbenex.hapi.alpha.util.MHDateUtil;

/**
 * This is the programmer's way to access health data. Keys and values are encapsulated in the object.
 * 
 */
public class MHHealthData {

	/**
	 * JSON keys shared by the JSON constructor and toJSONObject. FIELD_ID maps to "field_name".
	 */
	public interface userData {
		String RENBENEX_ID = "renbenex_id";
		String USER_ID = "user_id";
		String RELATIVE_ID = "relative_id";
		String DATE = "date";
		String TIME = "time";
		String FIELD_ID = "field_name";
		String VALUE = "value";
		String DELETED = "deleted";
		String UPDATED_AT = "updated_at";
		String CREATED_AT = "created_at";
		String CLIENT_ID = "client_id";
		String IMMUTABLE = "immutable";
	}

	/**
	 * This represents a unique health data object at the server for the given userID. This is null for new objects and non-null for objects which are present
	 * on the server.
	 */
	private String renbenexId;

	/**
	 * userId of the user
	 */
	protected String userId;

	/**
	 * Relative ID of the contact this health data belongs to.
	 * Don't mix this with userId, which represents current logged in user.
	 */
	private String relativeId;

	/**
	 * Date when this health data is present. The time will be truncated to midnight 00:00:00 UTC of this date. Date as epoch seconds is given by
	 * ((Date.getTime())/1000)
	 */
	private Date date;

	/**
	 * Seconds from midnight midnight 00:00:00 UTC of the above date. This is an optional payload; -1 means not set.
	 */
	private long timeOfDay;

	/**
	 * The field name of this health data, e.g. weight.
	 */
	private String fieldId;

	/**
	 * The value. At this point this will be considered as String to avoid any ambiguos situation.
	 */
	private String value;

	/**
	 * Identifier for this object at the client side.
	 */
	private String clientId;

	/**
	 * Set this to true to delete this health data. This is purely an application level decision. Every time this flag is re-set, an updated_at is set.
	 */
	private boolean deleted;

	/**
	 * The updated_at time for this object, in epoch seconds.
	 */
	private long updatedAt;
	/**
	 * Creation time in epoch seconds. Every constructor sets it to now unless the JSON carries
	 * created_at.
	 */
	private long createdAt;

	/**
	 * Marks objects which shouldn't be updatable or deletable.
	 */
	private boolean immutable;

	/**
	 * This tells whether the object is saved it correctly. True for success and false for a failure. Objects that are saved, and that are never updated
	 * locally, return true for this.
	 */
	private boolean saved;

	/**
	 * Unless it's purely an error string, we also use this to capture customized message for each object.
	 */
	private String statusMessage;

	/**
	 * Only createdAt is set here, e.g. 1359000000123 ms becomes 1359000000 s. updatedAt stays 0
	 * until a flagged setter or setSaved(false) runs.
	 */
	public MHHealthData() {
		timeOfDay = -1; // toJSONObject writes the time only when it is >= 0
		createdAt = (new Date().getTime()) / 1000;
	}

	/**
	 * The date is truncated to UTC midnight. created_at and updated_at come from one clock read,
	 * so they are equal.
	 */
	public MHHealthData(Date date, String fieldId, String value) {
		timeOfDay = -1;
		long now = (new Date().getTime()) / 1000;
		createdAt = now;
		this.date = MHDateUtil.getUTCMidnight(date).getTime();
		this.fieldId = fieldId;
		this.value = value;
		this.updatedAt = now;
	}

	/**
	 * Builds the health data from its JSON form.
	 * 
	 * @param healthDataJSON
	 * @throws JSONException
	 */
	public MHHealthData(JSONObject healthDataJSON) throws JSONException {
		// date and field_name are required: getString throws JSONException if either is missing.
		// Missing timestamps default to now.
		renbenexId = healthDataJSON.optString(userData.RENBENEX_ID);
		userId = healthDataJSON.optString(userData.USER_ID, "");
		relativeId = healthDataJSON.optString(userData.RELATIVE_ID, "");
		
		long now = new Date().getTime()/1000;
		createdAt = healthDataJSON.optLong(userData.CREATED_AT, now);
		updatedAt = healthDataJSON.optLong(userData.UPDATED_AT, now);
		
		date = MHDateUtil.getUTCDateFromString(healthDataJSON.getString(userData.DATE), "yyyy-MM-dd");
		
		deleted = healthDataJSON.optBoolean(userData.DELETED);
		fieldId = healthDataJSON.getString(userData.FIELD_ID);
		immutable = healthDataJSON.optBoolean(userData.IMMUTABLE);
		// Unlike the other constructors, a missing time becomes 0 rather than -1, so toJSONObject
		// always writes a time for objects built here.
		timeOfDay = healthDataJSON.optLong(userData.TIME, 0); // Set default to MIDNIGHT as protected initialization
		value = healthDataJSON.optString(userData.VALUE);

		clientId = healthDataJSON.optString(userData.CLIENT_ID);
	}

	/**
	 * Marks the object as unsaved and refreshes the updated_at time.
	 */
	private void setSavedFlags() {
		// Called by the setters that change payload. The id, client id, user id, relative id,
		// immutable and status message setters skip it.
		saved = false;
		updatedAt = (new Date().getTime()) / 1000;
	}

	/**
	 * @return the renbenexId
	 */
	public String getRenbenexId() {
		return renbenexId;
	}

	/**
	 * The given id for this object. Does not set any flag.
	 * 
	 * @param renbenexId
	 *            the renbenexId to set
	 */
	public void setRenbenexId(String renbenexId) {
		setRenbenexIdWithoutFlags(renbenexId);
	}

	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * Does not set any flag
	 * 
	 * @param renbenexId
	 *            the renbenexId to set
	 */
	public void setRenbenexIdWithoutFlags(String renbenexId) {
		this.renbenexId = renbenexId;
	}

	public void setClientId(String clientId) {
		setClientIdWithoutFlags(clientId);
	}

	public void setClientIdWithoutFlags(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the userId, taken from the logged in account if not set
	 */
	public String getUserId() {
		// Filled lazily from the logged-in account. On failure the stack trace is printed and the
		// unset value is returned, so callers may get null or empty.
		if (!TextUtils.isEmpty(userId)) return userId;
		try {
			userId = new MHOAuthManager().getUserId();
		} catch (MHHapiException e) {
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * This should not be needed, ideally.
	 * 
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		setUserIdWithoutFlags(userId);
	}

	public void setUserIdWithoutFlags(String userId) {
		this.userId = userId;
	}

	/**
	 * 
	 * @return the relativeId of this health data
	 */
	public String getRelativeId() {
		return relativeId;
	}

	/**
	 * Target the HD to a relative.
	 * 
	 * @param relativeId
	 *            the relativeId to set
	 */
	public void setRelativeId(String relativeId) {
		setRelativeIdWithoutFlags(relativeId);
	}

	public void setRelativeIdWithoutFlags(String relativeId) {
		this.relativeId = relativeId;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param utcDate
	 *            the date to set except that the time will be truncated. The truncated time is always UTC.
	 */
	public void setDate(Date utcDate) {
		setDateWithoutFlags(utcDate);
		setSavedFlags();
	}

	public void setDateWithoutFlags(Date utcDate) {
		this.date = MHDateUtil.getUTCMidnight(utcDate).getTime();
		
	}

	/**
	 * @return the time
	 */
	public long getTimeOfDay() {
		return timeOfDay;
	}

	/**
	 * @param timeOfDayFromMidnightInSeconds
	 *            the time to set
	 */
	public void setTimeOfDay(long timeOfDayFromMidnightInSeconds) {
		// A negative value, e.g. -1, keeps the time out of the JSON.
		setTimeOfDayWithoutFlags(timeOfDayFromMidnightInSeconds);
		setSavedFlags();
	}

	public void setTimeOfDayWithoutFlags(long timeOfDayFromMidnightInSeconds) {
		this.timeOfDay = timeOfDayFromMidnightInSeconds;
	}

	/**
	 * @return the fieldId
	 */
	public String getFieldId() {
		return fieldId;
	}

	/**
	 * @param fieldId
	 *            the fieldId to set
	 */
	public void setFieldId(String fieldId) {
		setFieldIdWithoutFlags(fieldId);
		setSavedFlags();
	}

	public void setFieldIdWithoutFlags(String fieldId) {
		this.fieldId = fieldId;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		setValueWithoutFlags(value);
		setSavedFlags();
	}

	public void setValueWithoutFlags(String value) {
		this.value = value;
	}

	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * @param deleted
	 *            the deleted to set
	 */
	public void setDeleted(boolean deleted) {
		setDeletedWithoutFlags(deleted);
		setSavedFlags();
	}

	public void setDeletedWithoutFlags(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * @return the updated_at
	 */
	public long getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * @param updatedAt
	 *            the updatedAt to set. If used, will override all auto settings. Auto (internal) settings happen when composite methods are used.
	 */
	public void setUpdatedAt(long updatedAt) {
		setUpdatedAtWithoutFlags(updatedAt);
		setSavedFlags();
	}

	public void setUpdatedAtWithoutFlags(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * @return the createdAt
	 */
	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * @param createdAt
	 *            the created at time to set
	 */
	public void setCreatedAt(long createdAt) {
		setCreatedAtWithoutFlags(createdAt);
		setSavedFlags();
	}

	public void setCreatedAtWithoutFlags(long createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * @return the immutable
	 */
	public boolean isImmutable() {
		return immutable;
	}

	/**
	 * @param immutable
	 *            the immutable to set
	 */
	public void setImmutable(boolean immutable) {
		setImmutableWithoutFlags(immutable);
	}

	public void setImmutableWithoutFlags(boolean immutable) {
		this.immutable = immutable;
	}

	/**
	 * Use setSaved to set the saved state. This value gets reset to false everytime any other field is reset, other than renbenex_id etc.
	 * 
	 * @return the saved
	 */
	public boolean isSaved() {
		return saved;
	}

	/**
	 * This is the API to call to set the saved flag for whatever purpose.
	 * 
	 * @param saved
	 *            the saved to set
	 */
	public void setSaved(boolean saved) {
		setSavedWithoutFlags(saved);

		// Only marking an item unsaved refreshes updatedAt; marking it saved leaves updatedAt
		// unchanged.
		if (!saved) {
			setUpdatedAtWithoutFlags((new Date().getTime()) / 1000);
		}
	}

	public void setSavedWithoutFlags(boolean saved) {
		this.saved = saved;
	}

	/**
	 * @return the statusMessage; null if either there was no problem or this was not the object of interest for a failed batch get.
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * @param statusMessage
	 *            the statusMessage to set
	 */
	public void setStatusMessage(String statusMessage) {
		setStatusMessageWithoutFlags(statusMessage);
	}

	public void setStatusMessageWithoutFlags(String statusMessage) {
		this.statusMessage = statusMessage;
	}


	@Override
	public String toString() {
		return toJSONObject().toString();
	}

	/**
	 * @return the JSON form of this health data
	 */
	public JSONObject toJSONObject() {
		JSONObject healthData = new JSONObject();

		try {
			// putOpt leaves out a null renbenex id, relative id or client id, so a new item is sent
			// without a renbenex_id key.
			healthData.putOpt(userData.RENBENEX_ID, this.renbenexId);
			healthData.put(userData.USER_ID, getUserId());
			healthData.putOpt(userData.RELATIVE_ID, this.relativeId); // put only if not null
			healthData.put(userData.DATE, MHDateUtil.formatDateToUTC(this.date, "yyyy-MM-dd"));

			if (timeOfDay >= 0) {
				healthData.put(userData.TIME, this.timeOfDay);
			}

			healthData.put(userData.FIELD_ID, this.fieldId);
			healthData.put(userData.VALUE, this.value);
			healthData.put(userData.DELETED, this.deleted);
			healthData.put(userData.UPDATED_AT, this.updatedAt);
			healthData.put(userData.CREATED_AT, this.createdAt);
			healthData.putOpt(userData.CLIENT_ID, this.clientId);
			healthData.put(userData.IMMUTABLE, this.immutable);
		} catch (JSONException e) {
			// A JSONException is only printed, so the returned object may lack the keys after the
			// one that failed.
			e.printStackTrace();
		}

		return healthData;
	}

	/**
	 * Saves this object alone in one request: a POST if it has no renbenex id, otherwise a PUT.
	 */
	public void save() throws MHHapiException {
		ArrayList<MHHealthData> hdList = new ArrayList<MHHealthData>();
		hdList.add(this);
		getMHBatch().save(hdList);
	}

	/**
	 * setDeleted runs first, so MHBatch.delete sees the item as already deleted. Without a renbenex
	 * id nothing is sent, and the item is only marked saved locally.
	 */
	public void delete() throws MHHapiException {
		setDeleted(true);
		ArrayList<MHHealthData> hdList = new ArrayList<MHHealthData>();
		hdList.add(this);
		getMHBatch().delete(hdList);
	}

	/**
	 * Sets the saved flag and status message directly, without touching updated_at.
	 * 
	 * @param saved
	 * @param errMsg
	 */
	public void setSavedState(boolean saved, String errMsg) {
		this.saved = saved;
		this.statusMessage = errMsg;
	}

	/**
	 * Overridable hook for the batch used by save and delete.
	 */
	protected MHBatch getMHBatch() {
		return new MHBatch();
	}
}
