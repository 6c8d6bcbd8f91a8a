/*
 * Unit tests for MHLoginResponse. They show that both constructors store the status code and
 * message, and that the three-argument form also stores the detailed message. They also show that
 * each setter's value comes back from its getter.
 */
package org.renbenex.hapi.account;

import junit.framework.TestCase;

public class MHLoginResponseTest extends TestCase {
	
	/**
	 * The two-argument constructor is checked for code and message only, not the detailed message.
	 */
	public void testConstructorWithStatus() {
		MHLoginResponse response = new MHLoginResponse(2, "login status message");
		assertEquals("status code did not match", 
				2,
				response.getStatusCode());
		assertEquals("status message did not match", 
				"login status message",
				response.getStatusMessage());
	}
	
	public void testConstructorWithDetailedMessage() {
		MHLoginResponse response = new MHLoginResponse(2, "login status message", "login detailed message");
		assertEquals("status code did not match", 
				2,
				response.getStatusCode());
		assertEquals("status message did not match", 
				"login status message",
				response.getStatusMessage());
		assertEquals("detailed message did not match", 
				"login detailed message",
				response.getDetailedMessage());
	}
	
	public void testGetSetStatusCode() {
		// Each setter test starts from code 0 and a null message, showing the setter replaces the
		// constructor's value; the detailed message is supplied only by its setter here.
		MHLoginResponse response = new MHLoginResponse(0, null);
		response.setStatusCode(2);
		assertEquals("Response code get/set did not work", 
				2, 
				response.getStatusCode());
	}
	
	public void testGetSetStatusMessage() {
		MHLoginResponse response = new MHLoginResponse(0, null);
		response.setStatusMessage("login status message");
		assertEquals("Response status message get/set did not work", 
				"login status message", 
				response.getStatusMessage());
	}
	
	public void testGetSetDetailedMessage() {
		MHLoginResponse response = new MHLoginResponse(0, null);
		response.setDetailedMessage("login status detailed message");
		assertEquals("Response status message get/set did not work", 
				"login status detailed message", 
				response.getDetailedMessage());
	}
	
}
