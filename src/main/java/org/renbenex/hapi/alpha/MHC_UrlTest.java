/*
 * Checks that MHC.url.getServerUrl returns the https base URL when passed true and the http base
 * URL when passed false.
 */
package org.renbenex.hapi.alpha;

import junit.framework.TestCase;

public class MHC_UrlTest extends TestCase {
	
	public void testGetServerUrlTrue() {
		String URL = "https://api.healthnet.example";
		assertEquals("get secure server url [https] failed", 
				URL, 
				MHC.url.getServerUrl(true));
	}
	
	public void testGetServerUrlFalse() {
		String URL = "http://api.healthnet.example";
		assertEquals("get normal server url [http] failed", 
				URL, 
				MHC.url.getServerUrl(false));
	}
	
	
}
