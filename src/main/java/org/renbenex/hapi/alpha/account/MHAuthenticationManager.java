/*
 * Contract for supplying the user id, extra request parameters and request headers for
 * authenticated calls; all three may throw MHHapiException.
 */
package org.renbenex.hapi.alpha.account;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.renbenex.hapi.alpha.MHHapiException;

public interface MHAuthenticationManager {
	
	public String getUserId() throws MHHapiException;
	
	public Map<String, String> getRequestParams() throws MHHapiException;
	
	public List<NameValuePair> getRequestHeaders() throws MHHapiException;
	
}
