/*
 * Unit tests for MHHapiException that check the int constructor and setMHExceptionCode return the
 * code unchanged, and that both message constructors keep the given message.
 */
package org.renbenex.hapi;

import junit.framework.TestCase;

public class MHHapiExceptionTest extends TestCase {
	
	public void testConstructorWithExceptionCode() {
		MHHapiException he = new MHHapiException(24);
		assertEquals("Exception codes did not match", 
				24, 
				he.getMHExceptionCode());
	}

	public void testConstructorWithMessageAndThrowable() {
		Throwable t = new Throwable();
		Exception e = new Exception();
		// The cause gets a real stack trace copied from a fresh Exception; only the message is
		// asserted, not the cause.
		t.setStackTrace(e.getStackTrace());
		MHHapiException he = new MHHapiException("message", t);
		assertEquals("exception messsage did not match",
				"message", 
				he.getMessage());
	}
	
	public void testConstructorWithMessage() {
		String message = "Hapi Exception Message";
		MHHapiException he = new MHHapiException("Hapi Exception Message");
		assertEquals("Exception message did not match",
				message, 
				he.getMessage());
	}
	
	public void testGetSetMHExceptionCode() {
		MHHapiException he = new MHHapiException();
		he.setMHExceptionCode(32);
		assertEquals("Eception codes did not match", 
				32, 
				he.getMHExceptionCode());
	}
	
}
