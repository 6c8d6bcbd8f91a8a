package org.renbenex.hapi.account;

import junit.framework.TestCase;

public class MHLoginResponseTest extends TestCase {
	
	public void testConstructor1() {
		int code = 2;
		String message = "login status message";
		MHLoginResponse response = new MHLoginResponse(2, "login status message");
		assertEquals("status code did not match", 
				2,
				response.getStatusCode());
		assertEquals("status message did not match", 
				"login status message",
				response.getStatusMessage());
	}
	
	public void testConstructor2() {
		int code = 2;
		String message = "login status message";
		String detailedMessage = "login detailed message";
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
		int code = 2;
		MHLoginResponse response = new MHLoginResponse(0, null);
		response.setStatusCode(2);
		assertEquals("Response code get/set did not work", 
				2, 
				response.getStatusCode());
	}
	
	public void testGetSetStatusMessage() {
		String message = "login status message";
		MHLoginResponse response = new MHLoginResponse(0, null);
		response.setStatusMessage("login status message");
		assertEquals("Response status message get/set did not work", 
				"login status message", 
				response.getStatusMessage());
	}
	
	public void testGetSetDetailedMessage() {
		String message = "login status detailed message";
		MHLoginResponse response = new MHLoginResponse(0, null);
		response.setDetailedMessage("login status detailed message");
		assertEquals("Response status message get/set did not work", 
				"login status detailed message", 
				response.getDetailedMessage());
	}
	
}
