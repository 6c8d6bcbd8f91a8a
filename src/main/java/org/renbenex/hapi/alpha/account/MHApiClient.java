package org.renbenex.hapi.alpha.account;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.http.MHNetworkException;
import org.renbenex.hapi.alpha.model.MHResponse;
import org.renbenex.hapi.alpha.model.MHResult;

/**
 * This is the client of the background API which contain functions releated to
 * Create/Update/Read/Delete operation of the RenbeNex Health Data
 */
public class MHApiClient {

	private static final String tag = "HAPI MHApiClient : ";

	/**
	 * create or update MHHealthData objects on renbenex server
	 * 
	 * @param context
	 * @param healthDataList
	 *            a list of MHHealthData objects
	 * @return the combined result of the create and update requests
	 */
	public static MHResponse save(Context context,
			List<MHHealthData> healthDataList) throws MHNetworkException {

		// Items are split into two batches; a list with no items sends no request and returns a
		// fresh MHResponse.
		JSONArray healthDataCreateArray = new JSONArray();
		JSONArray healthDataUpdateArray = new JSONArray();

		MHResponse response = new MHResponse();

		// Positions hold each sent item's index in healthDataList, so the i-th server reply entry
		// can be mapped back to its source item.
		JSONArray createPositions = new JSONArray();
		JSONArray updatePositions = new JSONArray();

		// items without a renbenex id are created, the others are updated
		int size = healthDataList.size();

		for (int i = 0; i < size; i++) {
			// A null renbenex id routes the item to create; after the create reply stores an id, a
			// later save of the same object goes to update.
			if (healthDataList.get(i).getRenbenexId() == null) {
				healthDataCreateArray.put(healthDataList.get(i).toJSONObject());
				createPositions.put(i);
			} else {
				healthDataUpdateArray.put(healthDataList.get(i).toJSONObject());
				updatePositions.put(i);
			}
		}

		// Creates are sent before updates, and an empty batch skips its request entirely.
		if (healthDataCreateArray.length() > 0) {
			String createResponse = MHApiHelper.create(context,
					healthDataCreateArray.toString());
			response = handleSaveResponse(healthDataList, healthDataCreateArray,
					createPositions, createResponse);
		}

		if (healthDataUpdateArray.length() > 0) {
			String updateResponse = MHApiHelper.update(context,
					healthDataUpdateArray.toString());
			MHResponse updateResult = handleSaveResponse(healthDataList,
					healthDataUpdateArray, updatePositions, updateResponse);

			// The two results are joined field by field with " ; "; when only updates ran, the
			// first part comes from the initial MHResponse.
			response.setData(response.getData() + " ; " + updateResult.getData());
			response.setErrors(response.getErrors() + " ; " + updateResult.getErrors());
			response.setIgnores(response.getIgnores() + " ; " + updateResult.getIgnores());
			response.setStatusMessage(response.getStatusMessage() + " ; " + updateResult.getStatusMessage());

		}

		return response;
	}

	public static MHResponse delete(Context context,
			List<MHHealthData> healthDataList) throws MHNetworkException {

		ArrayList<MHHealthData> deleteList = new ArrayList<MHHealthData>();

		for (MHHealthData healthData : healthDataList) {
			// Every item is flagged deleted, but only those already holding a renbenex id are
			// passed on, so save sends just the update request.
			healthData.setDeleted(true);

			if (healthData.getRenbenexId() != null) {
				deleteList.add(healthData);
			}
		}

		return save(context, deleteList);

	}

	/**
	 * handle the response from the server and update the local value
	 * accordingly
	 * 
	 * @param healthDataList
	 *            the original health data list
	 * @param savedHealthDataArray
	 *            the JSONArray that has been sent to the server
	 * @param savedPositions
	 *            position of the items in savedHealthDataArray in the
	 *            healthDataList
	 * @param responseFromServer
	 *            json string from the server
	 */
	private static MHResponse handleSaveResponse(
			List<MHHealthData> healthDataList, JSONArray savedHealthDataArray,
			JSONArray savedPositions, String responseFromServer) {
		JSONObject responseObject = null;
		MHResponse response = new MHResponse();

		try {

			responseObject = new JSONObject(responseFromServer);
			// A status_code of 0 means success; any other value appends the raw reply to the
			// status message.
			int status = responseObject.getInt("status_code");

			// successful response
			if (status == 0) {

				JSONArray data = responseObject.getJSONArray("data");
				int length = data.length();
				JSONObject obj = null;

				// Reply entry i belongs to list item savedPositions.getInt(i); e.g. list [new,
				// old, new] gives createPositions [0, 2], so reply entry 1 sets the id of list
				// item 2.
				for (int i = 0; i < length; i++) {
					obj = data.getJSONObject(i);

					// getting the id value
					String renbenexId = obj.optString("id");
					// optString yields "" for a missing key, so only a non-empty id is stored.
					if (renbenexId != null && !renbenexId.equals("")) {
						// save the renbenexId for the health data item
						healthDataList.get(savedPositions.getInt(i))
								.setRenbenexId(renbenexId);
					}

					// handling the errors
					String errors = obj.optString("errors");
					if (errors != null && !errors.equals("")) {
						response.setErrors(response.getErrors() + ", "
								+ obj.toString());
					}

					// handling the ignores
					String ignored = obj.optString("ignored");
					if (ignored != null && !ignored.equals("")) {
						response.setIgnores(response.getIgnores() + ", "
								+ obj.toString());
					}

				}
			} else {

				// failed response
				response.setStatusMessage(response.getStatusMessage() + "; "
						+ responseFromServer);
			}

		} catch (JSONException e) {
			// A reply that can't be read is appended to the status message, as a failed one is.
			e.printStackTrace();
			response.setStatusMessage(response.getStatusMessage() + "; "
					+ responseFromServer);
		}

		return response;

	}

	/**
	 * 
	 * read request
	 * 
	 * @param context
	 * @param startDate
	 *            the start date of the interval : format yyyy-mm-dd
	 * @param endDate
	 *            the end date of the interval: format yyyy-mm-dd
	 * @param updatedAfter
	 *            only data updated after this time; negative to ignore
	 * @param fieldNames
	 *            list of field names e.g. ["usercreated_f_blood_glucose",
	 *            "usercreated_bool_metformin"]
	 * @throws MHNetworkException
	 */
	public static MHResult read(Context context, String startDate,
			String endDate, long updatedAfter, List<String> fieldNames)
			throws MHNetworkException {

		// A negative updatedAfter leaves the updated_after filter out of the request.
		long userId = MHAuthenticationUtil.getUserId(context);
		String response = MHApiHelper.read(context, startDate, endDate,
				updatedAfter, new JSONArray(fieldNames).toString());

		return handleReadResponse(userId, response);

	}

	/**
	 * read request
	 * 
	 * @param context
	 * @param startDate
	 *            the start date of the interval : format yyyy-mm-dd
	 * @param endDate
	 *            the end date of the interval: format yyyy-mm-dd
	 * @param fieldNames
	 *            list of field names e.g. ["usercreated_f_blood_glucose",
	 *            "usercreated_bool_metformin"]
	 * @throws MHNetworkException
	 */
	public static MHResult read(Context context, String startDate,
			String endDate, List<String> fieldNames) throws MHNetworkException {

		long userId = MHAuthenticationUtil.getUserId(context);
		// Null dates are passed on as they are, and the helper then omits the interval.
		JSONArray jsonFieldNames = new JSONArray(fieldNames);
		String response = MHApiHelper.read(context, startDate, endDate,
				jsonFieldNames.toString());
		Log.v(tag, "response : "+ response);
		return handleReadResponse(userId, response);

	}

	/**
	 * read request without a date interval
	 * 
	 * @param context
	 * @param fieldNames
	 *            list of field names e.g. ["usercreated_f_blood_glucose",
	 *            "usercreated_bool_metformin"]
	 * 
	 * @throws MHNetworkException
	 */
	public static MHResult read(Context context, List<String> fieldNames)
			throws MHNetworkException {

		long userId = MHAuthenticationUtil.getUserId(context);
		String response = MHApiHelper.read(context, new JSONArray(fieldNames)
				.toString());
		return handleReadResponse(userId, response);

	}

	/**
	 * Turns a read reply into an MHResult: on status 0 the items under data.data become
	 * MHHealthData tagged with userId, otherwise the status code and data text are copied.
	 */
	private static MHResult handleReadResponse(long userId,
			String response) {

		Log.v(tag, "\n\n\n\nn handleReadResponse : " + response);
		MHResult mhResult = new MHResult();

		try {
			JSONObject responseJSON = new JSONObject(response);
			Log.v(tag, "responseJSON : " +responseJSON.toString());
			long statusCode = responseJSON.getLong("status_code");

			if (statusCode == 0) {
				Log.v(tag, "response code is  0");
				JSONObject dataObj = responseJSON.getJSONObject("data");
				JSONArray dataArray = dataObj.optJSONArray("data");
				Log.v(tag, "dataObj : " + dataObj.toString());
				Log.v(tag, "dataArray : " + dataArray);
				// With no items, the data list is never set on the result.
				if (dataArray != null && dataArray.length() > 0) {
					ArrayList<MHHealthData> dataList = new ArrayList<MHHealthData>();
					Log.v(tag, "at a");
					int length = dataArray.length();

					// One failing item ends the loop before setDataList, so items parsed before it
					// are dropped too.
					try {
						for (int i = 0; i < length; i++) {
							Log.v(tag, " at b i = " + i +" object is " + dataArray.getJSONObject(i));
							dataList.add(new MHHealthData(userId, dataArray
									.getJSONObject(i)));
							Log.v(tag, "at c i = " + i +" dataList size : " + dataList.size());
						}
						mhResult.setDataList(dataList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				Log.v(tag, "response code is not 0");
				mhResult.setStatusCode(statusCode);
				mhResult.setData(responseJSON.optString("data"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mhResult;

	}

}
