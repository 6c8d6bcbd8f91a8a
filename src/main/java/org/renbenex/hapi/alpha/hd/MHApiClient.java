/*
 * Sends health data to the server's per-user vitals endpoint over HTTP: create POSTs and update
 * PUTs a caller-built JSON body, while the read overloads and readPage issue GETs with query
 * parameters. Every call rebuilds the URL from the server base and the authenticated user id, and
 * takes params and headers from a newly created MHOAuthManager, so nothing is kept between calls.
 * The shorter read overloads all funnel into the four-argument read, passing null dates and -1 to
 * leave those filters out.
 */
package org.renbenex.hapi.alpha.hd;

import java.util.Map;

import org.renbenex.hapi.alpha.MHC;
import org.renbenex.hapi.alpha.MHHapiException;
import org.renbenex.hapi.alpha.account.MHAuthenticationManager;
import org.renbenex.hapi.alpha.account.MHOAuthManager;
import org.renbenex.hapi.alpha.http.MHHttpConnection;

/**
 * This class will be used to create, update and read health data using the server API
 * 
 */
public class MHApiClient implements MHApi {

	public String getDataAccessUrl() throws MHHapiException {
		// Rebuilt on each call from the current user id; a failure looking up that id surfaces as
		// MHHapiException to the caller.
		return MHC.url.getServerUrl(true) + "/v1/users/"
				+ getAuthenticationManager().getUserId() + "/vitals";
	}

	@Override
	public MHAuthenticationManager getAuthenticationManager() {
		// A fresh manager is returned every time, so params and headers are fetched anew for each
		// request.
		return new MHOAuthManager();
	}

	@Override
	public String create(String healthDataArray) throws MHHapiException {
		MHHttpConnection conn = new MHHttpConnection();
		// The body is sent unchanged; MHBatch passes a JSON array string here.
		return conn.doRequest(getDataAccessUrl(), "POST",
				getAuthenticationManager().getRequestParams(),
				getAuthenticationManager().getRequestHeaders(),
				healthDataArray);
	}

	@Override
	public String update(String healthDataArray) throws MHHapiException {
		MHHttpConnection conn = new MHHttpConnection();
		return conn.doRequest(getDataAccessUrl(), "PUT",
				getAuthenticationManager().getRequestParams(),
				getAuthenticationManager().getRequestHeaders(),
				healthDataArray);
	}

	@Override
	public String read(String startDate, String endDate, long updatedAfter,
			String fieldNames) throws MHHapiException {
		MHHttpConnection conn = new MHHttpConnection();
		Map<String, String> reqParams = getAuthenticationManager()
				.getRequestParams();
		// field_names and include_deleted are always sent, so reads return deleted entries too.
		reqParams.put("field_names", fieldNames);
		reqParams.put("include_deleted", "true");
		// Dates are added only as a pair: a start of "2013-01-01" with a null end sends no date
		// filter at all.
		if (startDate != null && endDate != null) {
			reqParams.put("start_date", startDate);
			reqParams.put("end_date", endDate);
		}
		// The overloads pass -1 to leave out updated_after; 0 or more is sent as decimal text.
		if (updatedAfter >= 0) {
			reqParams.put("updated_after", "" + updatedAfter);
		}
		return conn.doRequest(getDataAccessUrl(), "GET",
				reqParams, getAuthenticationManager().getRequestHeaders(),
				null);
	}

	@Override
	public String read(String startDate, String endDate, String fieldNames)
			throws MHHapiException {
		return read(startDate, endDate, -1, fieldNames);
	}

	@Override
	public String read(String fieldNames) throws MHHapiException {
		return read(null, null, -1, fieldNames);
	}

	@Override
	public String readPage(String queryId, int page) throws MHHapiException {
		MHHttpConnection conn = new MHHttpConnection();
		Map<String, String> reqParams = getAuthenticationManager()
				.getRequestParams();
		// Asks for one page of an earlier query by its id, with no field or date filters added.
		reqParams.put("query_id", queryId);
		reqParams.put("page", page + "");
		return conn.doRequest(getDataAccessUrl(), "GET",
				reqParams, getAuthenticationManager().getRequestHeaders(),
				null);
	}
}
