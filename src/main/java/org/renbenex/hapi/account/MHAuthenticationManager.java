package org.renbenex.hapi.account;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.renbenex.hapi.MHHapiException;

/**
 * Supplies what every request needs: the user id, extra parameters and headers. RenbeNex holds the
 * active instance.
 */
public interface MHAuthenticationManager {

	String getUserId() throws MHHapiException;

	/**
	 * Returns a map of parameters that are supposed to be appended to each
	 * request
	 */
	Map<String, String> getRequestParams() throws MHHapiException;

	/**
	 * Returns a list of headers that are supposed to be appended to each
	 * request
	 */
	List<NameValuePair> getRequestHeaders() throws MHHapiException;
}
