/*
 * Reads health data records through an MHApi and turns each JSON response into an MHResult that
 * holds the parsed records and paging fields. Each query overload serializes the field names to
 * JSON array text, calls one read variant, and passes the response text to handleReadResponse.
 * queryForAllPages fetches the first page, then requests the following pages by query id and page
 * number, appending their records to the first result's list.
 */
package org.renbenex.hapi.alpha.hd;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.alpha.MHHapiException;

public class MHQuery {
	
	private static final String tag = "HAPI MHQuery : ";
	
	/**
	 * Each call builds a new MHApiClient; being protected, a subclass can return a different
	 * MHApi.
	 */
	protected MHApi getAapi(){
		return new MHApiClient();
	}
	
	public MHResult query (String startDate, String endDate, long updatedAfter, List<String> fieldNames) throws MHHapiException{
		String response = getAapi().read(startDate, endDate, updatedAfter, new JSONArray(fieldNames).toString());
		return handleReadResponse(response);
	}
	
	public MHResult query(String startDate, String endDate, List<String> fieldNames) throws MHHapiException{
		 JSONArray jsonFieldNames = new JSONArray(fieldNames);
		 String response = getAapi().read(startDate, endDate, jsonFieldNames.toString());
		 Log.v(tag, "response : "+response);
		 return handleReadResponse(response);
	}
	 
	public MHResult query(List<String> fieldNames) throws MHHapiException{
		 String response = getAapi().read(new JSONArray(fieldNames).toString());
		 return handleReadResponse(response);
	 }
	
	public MHResult query(String queryId, int pageNumber) throws MHHapiException{
		 String response = getAapi().readPage(queryId, pageNumber);
		 return handleReadResponse(response);
	 }
		  
	public MHResult handleReadResponse(String response) throws MHHapiException{
		 Log.v(tag, "handleReadResponse "+response);
		 MHResult mhResult = new MHResult();
		 try {
			 JSONObject responseJSON = new JSONObject(response);
			 int status = responseJSON.getInt("status_code");
			 // A status_code of 0 is success; any other value throws MHHapiException carrying that
			 // code.
			 if(responseJSON.getLong("status_code") == 0){//success
				 JSONObject dataObj = responseJSON.getJSONObject("data");
				 
				 JSONArray dataArray = dataObj.optJSONArray("data");
				 ArrayList<MHHealthData> dataList  = new ArrayList<MHHealthData>();
				 if(dataArray != null && dataArray.length() > 0){
					   int length = dataArray.length();
					   try {
						   for(int i = 0; i < length; i++){
							   dataList.add(new MHHealthData(dataArray.getJSONObject(i)));
							   // get(i) is the record just added, because the list starts empty
							   // and gains one entry per pass.
							   dataList.get(i).setSavedWithoutFlags(true);
						   }
					   } catch (JSONException e) {
						   e.printStackTrace();
					   }
				 }
				 mhResult.setDataList(dataList);
				 // Missing paging keys default to 0, and a missing query_id gives an empty string.
				 mhResult.setPageNumber(dataObj.optInt("page", 0));
				 mhResult.setPerPage(dataObj.optInt("per_page", 0));
				 mhResult.setPages(dataObj.optInt("pages", 0));
				 mhResult.setQueryId(dataObj.optString("query_id"));
				 
			 }else{
				 throw new MHHapiException(status);
			 }
		 } catch (JSONException e) {
			 // 5204: malformed JSON in the response
			 throw MHHapiException.getHapiException(e, 5204);
		 }
		
		 return mhResult;
	}
	
	public List<MHHealthData> queryForAllPages(String startDate, String endDate, long updatedAfter, List<String> fieldNames) throws MHHapiException{
		MHResult result = query(startDate, endDate, updatedAfter, fieldNames);
		return readNextPages(result);
	}
	
	public List<MHHealthData> queryForAllPages(String startDate, String endDate, List<String> fieldNames) throws MHHapiException{
		MHResult result = query(startDate, endDate, fieldNames);
		return readNextPages(result);
	}
	
	private List<MHHealthData> readNextPages(MHResult result) throws MHHapiException {
		String queryId = result.getQueryId();
		// With an empty query id, no more pages are requested and only the first page's records
		// come back.
		if(!TextUtils.isEmpty(queryId)){
			long numberOfPages = result.getPages();
			// Example: page 1 of 3 requests pages 2 and 3. Each step continues from the page
			// number the server reports, and the query id it returns.
			int currentPage = result.getPageNumber() + 1;
			while(currentPage <= numberOfPages){
				 MHResult pageResult = query(queryId, currentPage); 
				 currentPage = pageResult.getPageNumber() + 1;
				 queryId = pageResult.getQueryId();
				 // Pages are appended to the first result's list, which is the list returned.
				 result.getDataList().addAll(pageResult.getDataList());
			}
		}
		return result.getDataList();
	}
	 

}
