/*
 * Client for the per-user vitals endpoint: create POSTs and update PUTs a JSON array built from
 * the rows, then handleSaveResponse writes the server's per-row results back onto the rows by
 * position. Each read overload fills in defaults and delegates to the five-argument read, which
 * sends a GET for page 1. readPage fetches later pages by query id. Every request takes its URL,
 * params and headers from RenbeNex and its auth manager at call time, and gets a fresh connection
 * from getHttpUrlConnection.
 */
package org.renbenex.hapi.hd;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.hapi.util.MHDateUtil;

public class MHApiClient implements MHApi {
  /**
   * Built per call, so a changed server or user id takes effect on the next request; user id "42"
   * gives the server URL plus "/hapi/v1/users/42/vitals".
   */
  protected String getDataAccessUrl() throws MHHapiException {
    return RenbeNex.getServerURL() + "/hapi/v1/users/"
        + RenbeNex.getAuthManager().getUserId() + "/vitals";
  }

  /**
   * Protected so a subclass can supply a different connection.
   */
  protected MHHttpConnection getHttpUrlConnection() {
    return new MHHttpConnection();
  }

  /**
   * @see org.renbenex.hapi.hd.MHApi#create(java.util.List)
   */
  @Override
  public void create(List<MHHealthData> healthDataList)
      throws MHHapiException {
    // A null or empty list sends nothing and returns quietly, so batch callers can pass empty
    // lists.
    if (healthDataList == null || healthDataList.size() == 0) {
      RenbeNex.notifyBreadcrumb("Create err: empty list");
      return;
    }
    // Without a user id no request is made and the rows keep their current saved state.
    if (TextUtils.isEmpty(RenbeNex.getAuthManager().getUserId())) {
      RenbeNex.notifyBreadcrumb("Create err: No UserID");
      return;
    }

    RenbeNex.notifyBreadcrumb("Create - size: " + healthDataList.size());

    JSONArray healthDataCreateArray = new JSONArray();
    // Array order follows list order, which handleSaveResponse relies on to match results to rows.
    for (MHHealthData healthData : healthDataList)
      healthDataCreateArray.put(healthData.toJSONObject());

    MHDebug.log("Health Data: " + healthDataCreateArray);

    MHHttpConnection connection = getHttpUrlConnection();

    final String response = connection.doRequest(getDataAccessUrl(),
        "POST",
        RenbeNex.getAuthManager().getRequestParams(),
        RenbeNex.getAuthManager().getRequestHeaders(),
        healthDataCreateArray.toString());

    // Errors from parsing or a non-success status propagate to the caller as MHHapiException.
    handleSaveResponse(healthDataList, response);

  }

  /**
   * @see org.renbenex.hapi.hd.MHApi#update(java.util.List)
   */
  @Override
  public void update(List<MHHealthData> healthDataList)
      throws MHHapiException {
    if (healthDataList == null || healthDataList.size() == 0) {
      RenbeNex.notifyBreadcrumb("Update err: empty list");
      return;
    }
    if (TextUtils.isEmpty(RenbeNex.getAuthManager().getUserId())) {
      RenbeNex.notifyBreadcrumb("Update err: No UserID");
      return;
    }

    RenbeNex.notifyBreadcrumb("Update - size: " + healthDataList.size());

    JSONArray healthDataUpdateArray = new JSONArray();
    for (MHHealthData healthData : healthDataList)
      healthDataUpdateArray.put(healthData.toJSONObject());

    MHDebug.log("Health Data: " + healthDataUpdateArray);

    MHHttpConnection connection = getHttpUrlConnection();

    // Same flow as create except for the PUT method.
    final String response = connection.doRequest(getDataAccessUrl(),
        "PUT",
        RenbeNex.getAuthManager().getRequestParams(),
        RenbeNex.getAuthManager().getRequestHeaders(),
        healthDataUpdateArray.toString());

    handleSaveResponse(healthDataList, response);

  }

  @Override
  public String read(Date startDate, Date endDate, Date updatedAfter,
                     List<String> fieldNames, int perPage) throws MHHapiException {

    RenbeNex.notifyBreadcrumb("Read - 1 - StartDate: " + MHDateUtil.formatDate(startDate, "MM/dd/yyyy") +
        " EndDate: " + MHDateUtil.formatDate(endDate, "MM/dd/yyyy") +
        " UpdatedAfter: " + MHDateUtil.formatDate(updatedAfter, "MM/dd/yyyy")+
        " PerPage: "+perPage
    );

    RenbeNex.notifyBreadcrumb("Read - 2 - Field Names: "+fieldNames);

    // Returns null rather than throwing when no user is signed in.
    if (TextUtils.isEmpty(RenbeNex.getAuthManager().getUserId())) {
      RenbeNex.notifyBreadcrumb("Read err: No UserID");
      return null;
    }

    MHHttpConnection connection = getHttpUrlConnection();

    Map<String, String> params = RenbeNex.getAuthManager().getRequestParams();

    // Field names are sent as one JSON array string, e.g. ["steps","weight"].
    String jsonArrayFieldNames = new JSONArray(fieldNames).toString();
    params.put("field_names", jsonArrayFieldNames);
    params.put("include_deleted", "true");

    // The date range is sent only when both ends are given; a lone start or end date is ignored.
    if (startDate != null && endDate != null) {
      String startDateStr = MHDateUtil.formatDateToLocal(startDate, "yyyy-MM-dd");
      String endDateStr = MHDateUtil.formatDateToLocal(endDate, "yyyy-MM-dd");

      params.put("start_date", startDateStr);
      params.put("end_date", endDateStr);
    }
    if (updatedAfter != null) {
      long updated_after_time = updatedAfter.getTime();

      // Converted from milliseconds to whole seconds, e.g. 1500000000999 becomes 1500000000.
      updated_after_time = updated_after_time / 1000;

      params.put("updated_after", "" + updated_after_time);
    }

    // Any value of zero or below becomes 100; the shorter overloads pass 0 to get this default.
    if (perPage <= 0)
      perPage = 100;

    params.put("per_page", "" + perPage);
    // Always the first page; later pages come from readPage.
    params.put("page", "1");

    return connection.doRequest(getDataAccessUrl(), "GET",
        params, RenbeNex.getAuthManager().getRequestHeaders(), null);
  }

  @Override
  public String read(Date startDate, Date endDate, Date updatedAfter,
                     List<String> fieldNames) throws MHHapiException {
    return read(startDate, endDate, updatedAfter, fieldNames, 0);
  }

  @Override
  public String read(Date startDate, Date endDate, List<String> fieldNames)
      throws MHHapiException {
    return read(startDate, endDate, null, fieldNames);
  }

  @Override
  public String read(List<String> fieldNames) throws MHHapiException {
    return read(null, null, null, fieldNames);
  }

  @Override
  public String readPage(String queryId, int pageNumber)
      throws MHHapiException {
    RenbeNex.notifyBreadcrumb("Read - QueryID: " + queryId + " PageNumber: " + pageNumber);

    MHHttpConnection connection = getHttpUrlConnection();

    Map<String, String> params = RenbeNex.getAuthManager().getRequestParams();

    // Only the query id and page are added; field names and filters are not sent again.
    params.put("query_id", queryId);
    params.put("page", pageNumber + "");

    return connection.doRequest(getDataAccessUrl(), "GET",
        params, RenbeNex.getAuthManager().getRequestHeaders(), null);
  }

  /*******************************************************
   * HELPER METHODS
   ******************************************************/

  /**
   * Handles the response from a saving call.
   * 1) rows that got a renbenex id are marked as saved with that id
   * 2) rows with errors are marked as not saved, with the error
   * 3) ignored rows are marked as saved
   */
  protected static int handleSaveResponse(List<? extends MHHealthData> healthDataList, String responseFromServer)
      throws MHHapiException {

    RenbeNex.notifyBreadcrumb("saveResponse");

    try {
      // Malformed JSON, or a missing status_code or data, raises JSONException, rethrown below as
      // a JSON_EXCEPTION MHHapiException.
      final JSONObject responseObject = new JSONObject(responseFromServer);

      final int status = responseObject.getInt("status_code");

      // A non-success status throws before any row is touched.
      if (status != MHC.statusCode.SUCCESS) {
        MHDebug.log("Couldn't handle: " + responseFromServer);
        RenbeNex.notifyBreadcrumb("Error: " + status);
        RenbeNex.notifyBreadcrumb("Response: " + responseFromServer);
        throw new MHHapiException(status);
      }

      //parse data rows
      final JSONArray data = responseObject.getJSONArray("data");
      // Entry i of data is applied to row i of the list, so results must come back in request
      // order.
      final int length = data.length();

      JSONObject obj = null;

      for (int i = 0; i < length; i++) {
        obj = data.getJSONObject(i);

        // A null default makes an absent id count as empty.
        final String renbenexId = obj.optString("renbenex_id", null);

        if (!TextUtils.isEmpty(renbenexId)) {
          healthDataList.get(i).setRenbenexId(renbenexId);
          healthDataList.get(i).setSavedState(true, null);
        }

        // Checked after the id, so a row with both an id and errors keeps the id but ends unsaved
        // with the error.
        final String error = obj.optString("errors");

        if (!TextUtils.isEmpty(error)) {
          healthDataList.get(i).setSavedState(false, error);

          RenbeNex.notifyBreadcrumb("Saving Field ID: " + healthDataList.get(i).getFieldId());

          RenbeNex.notifyBreadcrumb(error);
          RenbeNex.notifyHandledException("Save", new MHHapiException(error));
        }

        // Checked last, so an ignored row ends saved even if errors were also present.
        final String ignored = obj.optString("ignored");
        if (!TextUtils.isEmpty(ignored)) {

          //an ignored row is treated as saved
          healthDataList.get(i).setSavedState(true, null);

          RenbeNex.notifyBreadcrumb("Saving Field ID: " + healthDataList.get(i).getFieldId());

          RenbeNex.notifyBreadcrumb("ignored");
          RenbeNex.notifyHandledException("Save", new MHHapiException("ignored"));
        }
      }

      // Reaching here means the status was SUCCESS; create and update discard the value.
      return status;

    } catch (JSONException e) {
      RenbeNex.notifyHandledException("save", e);
      throw MHHapiException.getHapiException(e, MHC.statusCode.JSON_EXCEPTION);
    }

  }

}
