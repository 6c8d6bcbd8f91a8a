/*
 * Holds one health reading and turns it into the JSON object sent to the server's vitals endpoint.
 * The constructor takes the user id from shared preferences, and toJSONObject writes the fields
 * under the keys in userData, leaving out optional ones that still hold their defaults. save hands
 * the record to MHApiHandler, which creates or updates it depending on whether renbenexId is set.
 */
package org.renbenex.hapi.alpha.account;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.http.MHNetworkException;
import org.renbenex.hapi.alpha.util.MHDateUtil;

/**
 * One value for one field on one date. A null renbenexId marks a record that the server has not
 * assigned an id to yet.
 */
public class MHHealthData {

	/**
	 * Interface containing the field names used in the JSON form of health
	 * data.
	 */

	public interface userData {
		public static final String RENBENEX_ID = "renbenex_id";
		public static final String USER_ID = "user_id";
		public static final String RELATIVE_ID = "relative_id";
		public static final String DATE = "date";
		public static final String TIME = "time";
		public static final String FIELD_NAME = "field_name";
		public static final String VALUE = "value";
		public static final String DELETED = "deleted";
		public static final String UPDATED_AT = "updated_at";
		public static final String CREATED_AT = "created_at";
		public static final String CLIENT_ID = "client_id";
		public static final String IMMUTABLE = "immutable";

	}

	/**
	 * Stays null until a server id is set. MHApiHandler.save checks whether it is null to choose
	 * between create and update.
	 */
	private String renbenexId;
	/**
	 * 0 is the unset value, and toJSONObject writes client_id only when this is positive.
	 */
	private int clientId;
	private long userId, relativeId;
	private Date date;
	/**
	 * -1 means no time of day. The constructor sets it, so a record without a time omits the time
	 * key.
	 */
	private long timeOfDay;
	private String fieldName, value;
	private boolean deleted;
	private long updatedAt, createdAt;
	private boolean immutable;

	/**
	 * If the context has no stored login, userId stays at -1, and that value still goes into the
	 * JSON.
	 */
	public MHHealthData(Context c) {
		userId = MHAuthenticationUtil.getUserId(c);
		timeOfDay = -1;

	}

	public String getRenbenexId() {
		return renbenexId;
	}

	public void setRenbenexId(String renbenexId) {
		this.renbenexId = renbenexId;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getRelativeId() {
		return relativeId;
	}

	public void setRelativeId(long relativeId) {
		this.relativeId = relativeId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getTimeOfDay() {
		return timeOfDay;
	}

	public void setTimeOfDay(long timeOfDay) {
		this.timeOfDay = timeOfDay;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public boolean isImmutable() {
		return immutable;
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}

	@Override
	public String toString() {
		return this.toJSONObject().toString();
	}

	public JSONObject toJSONObject() {
		JSONObject healthData = new JSONObject();
		try {
			// putOpt skips null values, so a new record has no renbenex_id key.
			healthData.putOpt(userData.RENBENEX_ID, this.getRenbenexId());
			healthData.put(userData.USER_ID, userId);
			// MHDateUtil formats the date as yyyy-MM-dd, the same form the read methods take for
			// their date range.
			healthData.put(userData.DATE, MHDateUtil.formatDate(this.getDate(), "yyyy-MM-dd"));
			// A time of 0 or more is written, while the -1 default leaves the time key out, so the
			// record carries a date only.
			if(timeOfDay>=0)
				healthData.put(userData.TIME, this.getTimeOfDay());
			healthData.put(userData.FIELD_NAME, this.getFieldName());
			healthData.put(userData.VALUE, this.getValue());
			healthData.put(userData.DELETED, this.isDeleted());
			healthData.put(userData.UPDATED_AT, this.getUpdatedAt());
			healthData.put(userData.CREATED_AT, this.getCreatedAt());
			if (this.getClientId() > 0)
				healthData.put(userData.CLIENT_ID, this.getClientId());
			healthData.put(userData.IMMUTABLE, this.isImmutable());
			return healthData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return healthData;
	}

	public String save(Context c) throws MHNetworkException {
		// Delegates to the single-record save, which returns null.
		return MHApiHandler.save(c, this);
	}

}
