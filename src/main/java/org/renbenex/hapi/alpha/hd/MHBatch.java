package org.renbenex.hapi.alpha.hd;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.MHHapiException;

public class MHBatch {
	private static final String tag = "HAPI ";

	/**
	 * Overridable so a subclass can supply another MHApi. A new client is created on each call.
	 */
	protected MHApi getAapi() {
		return new MHApiClient();
	}

	/**
	 * Splits items by renbenex id: null ids are created with one POST, the rest are updated with
	 * one PUT. An empty group sends no request.
	 */
	public void save(List<? extends MHHealthData> hdList) throws MHHapiException {
		JSONArray healthDataCreateArray = new JSONArray();
		JSONArray healthDataUpdateArray = new JSONArray();
		ArrayList<MHHealthData> createObjLst = new ArrayList<MHHealthData>();
		ArrayList<MHHealthData> updateObjLst = new ArrayList<MHHealthData>();
		String response = "";
		int statusCode = 0;
		
		for (MHHealthData hd : hdList) {
			if (hd.getRenbenexId() == null) {
				healthDataCreateArray.put(hd.toJSONObject());
				createObjLst.add(hd);
			} else {
				healthDataUpdateArray.put(hd.toJSONObject());
				updateObjLst.add(hd);
			}
		}

		if (healthDataCreateArray.length() > 0) {
			response = getAapi().create(healthDataCreateArray.toString());
			// handleSaveResponse either returns 0 or throws, so a failed create leaves the method
			// before any update is sent.
			statusCode = handleSaveResponse(createObjLst, response);
		}

		// Updates are sent only if the create step succeeded.
		if (statusCode == 0 && healthDataUpdateArray.length() > 0) {
			response = getAapi().update(healthDataUpdateArray.toString());
			handleSaveResponse(updateObjLst, response);
		}

	}

	/**
	 * Every item is flagged deleted, which also marks it unsaved. Only items with a renbenex id are
	 * sent, and save routes them as updates.
	 */
	public void delete(List<? extends MHHealthData> hdList) throws MHHapiException {
		ArrayList<MHHealthData> deleteObjLst = new ArrayList<MHHealthData>();

		for (MHHealthData hd : hdList) {
			if (hd.isDeleted() == false) 
				hd.setDeleted(true);

			if (hd.getRenbenexId() != null) {
				deleteObjLst.add(hd);		
			} else {//setting only the local copy
				hd.setSavedState(true, null); // never reached the server, so nothing to delete there
			}
		}
		save(deleteObjLst);
	}

	/**
	 * Returns 0 on success. Any other status_code raises MHHapiException before any item is
	 * changed. Unparsable JSON raises it with code 5204.
	 */
	protected int handleSaveResponse(List<? extends MHHealthData> healthDataList, String responseFromServer)
			throws MHHapiException {
		JSONObject responseObject = null;
		int status = 0;

		
		try {
			Log.v(tag, "handleSaveResponse responseFromServer " + responseFromServer);
			responseObject = new JSONObject(responseFromServer);

			status = responseObject.getInt("status_code");
			if (status == 0) {
				// For successful save; entries are matched to the list by position
				JSONArray data = responseObject.getJSONArray("data");
				int length = data.length();

				JSONObject obj = null;

				// The data array must not have more entries than the list, or get(i) throws. Items
				// beyond the end of data keep their state.
				for (int i = 0; i < length; i++) {
					obj = data.getJSONObject(i);
					String renbenexId = obj.optString("renbenex_id");
					if (renbenexId != null && !TextUtils.isEmpty(renbenexId)) {
						healthDataList.get(i).setRenbenexId(renbenexId);
						healthDataList.get(i).setSavedState(true, null);
					}
					// Checked after the id, so an entry with both an id and errors ends unsaved,
					// with the message.
					String errString = obj.optString("errors");
					if (errString != null && !TextUtils.isEmpty(errString)) {
						healthDataList.get(i).setSavedState(false, errString);
					}

					// An "ignored" item is treated as saved
					String info = obj.optString("ignored");
					// Checked last, so ignored overrides errors and clears the message.
					if (info != null && !TextUtils.isEmpty(info)) {
						healthDataList.get(i).setSavedState(true, null);
					}

				}

			} else {
				throw new MHHapiException(status);
			}

		} catch (JSONException e) {
			throw MHHapiException.getHapiException(e, 5204);
		}

		return status;

	}
}
