package org.renbenex.hapi.alpha.util;

import org.renbenex.hapi.alpha.account.MHHealthData;

/**
 * A utility class for converting user health data from its JSON String representation.
 *
 */
public class MHUserDataUtil {
	
	/**
	 * Method meant to convert a JSON String representation into a MHHealthData object.
	 * Not implemented yet; always returns null.
	 * @param userDataJSONString JSON String representation
	 * @return MHHealthData object
	 */
	public static MHHealthData getUserDataFromJSON(String userDataJSONString) {
		// Callers must handle a null result, since the input string is never read.
		return null;
	}

}
