package org.renbenex.hapi.alpha.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.alpha.http.MHNetworkException;
import org.renbenex.hapi.alpha.model.MHResult;
import org.renbenex.hapi.alpha.util.MHDateUtil;

/**
 * 
 * Contain functions releated to querying the server to extract
 * information contain in MHHealthData
 * 
 * 
 */
public class MHQuery {

	/**
	 * This will return the latest health data from the server for a
	 * field_name.
	 * 
	 * @param context
	 * @param fieldName
	 *            only a single field
	 */
	public static MHHealthData getLatestUserData(Context context,
			String fieldName) throws MHNetworkException {

		List<String> fieldNames = new ArrayList<String>();
		fieldNames.add(fieldName);
		
		// Null dates make the helper omit the interval, so the query is not limited to a date
		// range.
		MHResult result = MHApiClient.read(context, null, null, fieldNames);
		
		// The first item of the reply is taken as the latest; null is returned when the list is
		// empty.
		return (result.getDataList().size() > 0) ? result.getDataList().get(0)
				: null;
	}

	/**
	 * get the list of MHHealthData for the list of field for a specified
	 * interval.
	 * 
	 * @param context
	 * @param startDate
	 * @param endDate
	 * @param fieldNames
	 * @throws MHNetworkException
	 */
	public static List<MHHealthData> queryUserDataForFields(Context context,
			Date startDate, Date endDate, List<String> fieldNames)
			throws MHNetworkException {

		// Dates are formatted as yyyy-MM-dd, the form the read interval expects.
		MHResult result = MHApiClient.read(context,MHDateUtil.formatDate(startDate, "yyyy-MM-dd"),MHDateUtil.formatDate(endDate, "yyyy-MM-dd"), fieldNames);
		return result.getDataList();
	}

}
