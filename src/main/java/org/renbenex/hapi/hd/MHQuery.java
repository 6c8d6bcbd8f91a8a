package org.renbenex.hapi.hd;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.callbacks.MHHealthDataCallback;
import org.renbenex.hapi.callbacks.MHHealthDataListCallback;
import org.renbenex.hapi.util.MHAsyncTask;

/**
 * {@link MHQuery} is the interface for querying health data stored on the Renbenex platform.  It supports queries on date ranges and queries on updated_at.
 * 
 */
public class MHQuery {
	
	// Returns the api client used for all requests.
	protected static MHApi getAapi() {
		// A new client is created for every request; nothing is shared between calls.
		return new MHApiClient();
	}
	
	/**
	 * Queries health data stored on renbenex with specified parameters, where updated_at is within the date range.
	 * 
	 * @param start_date - earliest point in time to query
	 * @param end_date - latest point in time to query
	 * @param updated_start_date - returns entries updated as early as this date.
	 * @param field_names - the field names that must be matched
	 * @param per_page - number of records returned per page.  Queries can be further limited to specific pages using {@link #query(String, int)}.
	 * @return {@link MHResult} with the parameters of the request.  .query_id can be used to query subsequent pages.
	 * @throws {@link org.renbenex.hapi.MHHapiException} with an error code.
	 */
	public static MHResult query(Date start_date, Date end_date, Date updated_start_date, 
			List<String> field_names, int per_page) throws MHHapiException {
		
		String response = getAapi().read(start_date, end_date, updated_start_date, field_names, per_page);
		
		return handleReadResponse(response);
	}
	
	/**
	 * Queries health data stored on renbenex with specified parameters, where updated_at is within the date range.
	 * 
	 * @param start_date - earliest point in time to query
	 * @param end_date - latest point in time to query
	 * @param updated_start_date - returns entries updated as early as this date.
	 * @param field_names - the field names that must be matched
	 * @return {@link MHResult} with the parameters of the request.  query_id can be used to query subsequent pages.
	 * @throws {@link org.renbenex.hapi.MHHapiException} with an error code.
	 */
	public static MHResult query(Date start_date, Date end_date, Date updated_start_date, List<String> field_names) throws MHHapiException {
		
		String response = getAapi().read(start_date, end_date, updated_start_date, field_names);
		
		return handleReadResponse(response);
	
	}
	
	/**
	 * Queries health data stored on renbenex with specified parameters, where date and time fall within the date range.
	 * 
	 * @param start_date - earliest point in time to query
	 * @param end_date - latest point in time to query
	 * @param field_names - the field names that must be matched
	 * @return {@link MHResult} with the parameters of the request.  query_id can be used to query subsequent pages.
	 * @throws {@link org.renbenex.hapi.MHHapiException} with an error code.
	 */
	public static MHResult query(Date start_date, Date end_date, List<String> field_names) throws MHHapiException {
	
		String response = getAapi().read(start_date, end_date, field_names);
		
		return handleReadResponse(response);
		
	}
	
	/**
	 * Queries health data stored on renbenex for the specified field names.
	 * 
	 * @param field_names - the field names that must be matched
	 * @return {@link MHResult} with the parameters of the request.  query_id can be used to query subsequent pages.
	 * @throws {@link org.renbenex.hapi.MHHapiException} with an error code.
	 */
	public static MHResult query(List<String> field_names) throws MHHapiException {
	
		String response = getAapi().read(field_names);
		
		return handleReadResponse(response);
		
	}
	
	/**
	 * Queries health data for a specific query_id and page number.
	 * 
	 * @param queryId - the query id from {@link MHResult#getQueryId()}
	 * @param pageNumber - the page number you are interested in.
	 * @return {@link MHResult} with the parameters of the request.  query_id can be used to query subsequent pages.
	 * @throws {@link org.renbenex.hapi.MHHapiException} with an error code.
	 */
	public static MHResult query(String queryId, int pageNumber) throws MHHapiException {
	
		String response = getAapi().readPage(queryId, pageNumber);
		
		return handleReadResponse(response);
		
	}
	
	public static MHResult handleReadResponse(String response) throws MHHapiException {
		// Store the query_id in a MHResult, the JSONArray in a list of MHHealthData
		MHResult mh_result = new MHResult();
		
		// A null response is not an error: it returns an MHResult with nothing set.
		if (response == null) {
			// there are no results returned
			return mh_result;
		}
		
		try {
			JSONObject response_container = new JSONObject(response);
			
			// Any non-zero status_code is raised as an MHHapiException with that code. A missing
			// status_code is a JSONException and ends up as code 5204.
			int status_code = response_container.getInt("status_code");
			if (response_container.getLong("status_code") != MHC.statusCode.SUCCESS) {
				RenbeNex.notifyBreadcrumb("handleReadResponse: " +  status_code);
				throw new MHHapiException(status_code);
			}
			JSONObject data_object = response_container.getJSONObject("data");
			// convert jsonarray to list of userdata
			JSONArray data_entries = data_object.optJSONArray("data");
			
			List<MHHealthData> data_list = new ArrayList<MHHealthData>();
			
			if ( data_entries != null && data_entries.length() > 0) {
				int len = data_entries.length();
				try {
					// The list starts empty and gains one entry per step, so get(idx) is the entry
					// just added. Entries come from the server, so they start out marked saved.
					for (int idx = 0; idx < len; idx++) {
						data_list.add(new MHHealthData( data_entries.getJSONObject(idx)));
						data_list.get(idx).setSavedWithoutFlags(true);
					}
				} catch (JSONException j_ex) {
					// A malformed entry stops the loop. Entries before it are kept, the rest of
					// the page is dropped, and the paging fields are still read.
					RenbeNex.notifyHandledException("handleReadResponse Individual", j_ex);
				}
			}
			mh_result.setDataList(data_list);
			
			mh_result.setPageNumber(data_object.optInt("page", 0));
			mh_result.setPerPage(data_object.optInt("per_page", 0));
			mh_result.setPages(data_object.optInt("pages", 0));
			mh_result.setOffset(data_object.optInt("offset", 0));
			mh_result.setLimit(data_object.optInt("limit", 0));
			mh_result.setTotal(data_object.optInt("total", 0));
			// optString gives "" when query_id is missing, which readNextPages treats as "no
			// results".
			mh_result.setQueryId(data_object.optString("query_id"));
			
		} catch (JSONException e) {
			RenbeNex.notifyHandledException("handleReadResponse - JSON", e);
			throw MHHapiException.getHapiException(e, MHC.statusCode.JSON_EXCEPTION);
		}
		
		return mh_result;
	}
	
	/*
	 * Convenience methods, wrappers around the base query methods.
	 */
	
	/**
	 * Executes a query across all pages and combines that into a single list.
	 * @see #query(Date, Date, Date, java.util.List)
	 */
	public static List<MHHealthData> queryForAllPages(Date start_date, Date end_date, Date updated_start_date, List<String> field_names) throws MHHapiException {
		MHResult result = query(start_date, end_date, updated_start_date, field_names);
		return readNextPages(result);
	}
	
	/**
	 * Executes a query across all pages and combines that into a single list.
	 * @see #query(Date, Date, java.util.List)
	 */
	public static List<MHHealthData> queryForAllPages(Date start_date, Date end_date, List<String> field_names) throws MHHapiException {
		MHResult result = query(start_date, end_date, field_names);
		return readNextPages(result);
	}
	
	/**
	 * Executes a query across all pages and combines that into a single list.
	 * @see #query(Date, Date, Date, java.util.List, int)
	 */
	public static List<MHHealthData> queryForAllPages(Date start_date, Date end_date, Date updated_start_date, List<String> field_names, int per_page) throws MHHapiException {
		MHResult result = query(start_date, end_date, updated_start_date, field_names, per_page);
		return readNextPages(result);
	}
	
	/**
	 * Combines subsequent pages into the data list of the given {@link MHResult}
	 * @see #query(String, int)
	 */
	protected static List<MHHealthData> readNextPages(MHResult result) throws MHHapiException {
		
		String queryId = result.getQueryId();
		
		// this will be false if there were no results at all
		if ( !TextUtils.isEmpty(queryId)) {
		
			long number_of_pages = result.getPages();
			
			// Example: page 1 of 3 fetches pages 2 and 3. With pages 0, nothing more is fetched.
			int currentPage = result.getPageNumber() + 1;
		
			while (currentPage <= number_of_pages) {
				MHResult pageResult = query(queryId, currentPage);
				// The next page number and query id come from each response rather than being
				// counted locally.
				currentPage = pageResult.getPageNumber() + 1;
				queryId = pageResult.getQueryId();
				// Later pages are appended to the first result's own list, which is then returned.
				result.getDataList().addAll(pageResult.getDataList());
			}
			
		}
		
		return result.getDataList();
	}
	
	/**
	 * A simple function to query data for a specific field name.  Matching dates are not important.
	 *
	 * @param field_name - the field name to be queried for
	 * @return the first data point returned for the field name
	 */
	public static MHHealthData queryLatestHealthData(String field_name) {
		List<String> field_names = new ArrayList<String>();
		field_names.add(field_name);
		try {
			// Every page is read, yet only the first entry, in the order the server returned them,
			// is kept.
			List<MHHealthData> health_data = queryForAllPages(null, null, field_names);
			if (health_data.size() > 0) {
				return health_data.get(0);
			}
		}
		catch (MHHapiException mhe) {
			RenbeNex.notifyHandledException("queryLatestHealthData", mhe);
		}
		
		// null covers both an empty result and a failed query.
		return null;
	}
	
	public static void queryLatestHealthData(final String field_name, final MHHealthDataCallback callback) {
		new MHAsyncTask<MHHealthData>() {
			@Override
			public MHHealthData doInBackground() {
				return queryLatestHealthData(field_name);
			}
			
			@Override 
			public void onPostExecute(MHHealthData result) {
				if (callback != null) {
					// The callback may receive null when nothing was found or the query failed.
					callback.done(result);
				}
			}
		}.execute();
	}
	
	/**
	 * Query a list of user data.  This method will queryAll Pages and store in a single list.
	 * 
	 * @param start_date the minimum date for user data to be retrieved.
	 * @param end_date the maximum date for user data to be retrieved.
	 * @param field_names a list of field ids that specify the types of user data that is retrieved.
	 * @return the list of user data between start date and end date.  Empty list if the query fails.
	 */
	public static List<MHHealthData> queryUserData(Date start_date, Date end_date, List<String> field_names) {
		return queryUserData(start_date, end_date, field_names, null, false);
	}
	
	/**
	 * @see #queryUserData(Date, Date, List)
	 * @param callback - the callback to be notified when the data loading is complete.
	 */
	public static void queryUserData(final Date start_date, final Date end_date, final List<String> field_names, final MHHealthDataListCallback callback) {
		new MHAsyncTask<List<MHHealthData>>() {
			
			@Override
			public List<MHHealthData> doInBackground() {
				return queryUserData(start_date, end_date, field_names);
			}
			
			@Override
			public void onPostExecute(List<MHHealthData> result) {
				if (callback != null){
					callback.done(result);
				}
			}
		}.execute();
	}
	
	/**
	 * Query a list of user data.  This method will queryAll Pages and store in a single list.
	 * 
	 * @param start_date the minimum date for user data to be retrieved.
	 * @param end_date the maximum date for user data to be retrieved.
	 * @param field_names a list of field ids that specify the types of user data that is retrieved.
	 * @param updated_after the date for data to be updated after, to minimize data sent from server
	 * @param include_deleted currently ignored
	 * @return the list of user data between start date and end date.  Empty list if the query fails.
	 */
	public static List<MHHealthData> queryUserData(Date start_date, Date end_date, List<String> field_names, Date updated_after, boolean include_deleted) {
		try {
			// TODO: include_deleted is ignored
			return queryForAllPages(start_date, end_date, updated_after, field_names);
		}
		catch (MHHapiException mhe) {
			RenbeNex.notifyHandledException("queryUserData: " + mhe.getMHExceptionCode(), mhe);
		}
		
		// Failures are reported and turned into an empty list, so callers cannot tell "no data"
		// apart from an error.
		return new ArrayList<MHHealthData>();
	}
	
	/**
	 * @see #queryUserData(Date, Date, List, Date, boolean)
	 * @param callback - the callback to be notified when the data loading is complete.
	 */
	public static void queryUserData(final Date start_date, final Date end_date, final List<String> field_names, final Date updated_after, final boolean include_deleted, final MHHealthDataListCallback callback) {
		new MHAsyncTask<List<MHHealthData>>() {
			
			@Override
			public List<MHHealthData> doInBackground() {
				// Both async variants hand over an empty list on failure, never null.
				return queryUserData(start_date, end_date, field_names, updated_after, include_deleted);
			}
			
			@Override
			public void onPostExecute(List<MHHealthData> result) {
				if (callback != null){
					callback.done(result);
				}
			}
		}.execute();
	}
	
}
