/*
 * Holds the status code, short message and optional detail text of one login outcome, set through
 * its constructors or setters and read back by the login screen's callback.
 */
package org.renbenex.hapi.account;

/**
 * Outcome of a login step, handed to MHLoginActivity.onLoginComplete. A status code of
 * MHC.statusCode.SUCCESS means the user is signed in; any other code names the failure.
 */
public class MHLoginResponse {

	private int statusCode;
	private String statusMessage;
	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String detailedMessage;

	public MHLoginResponse(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	/**
	 * @param detailedMessage
	 *            the message of the exception that ended the login, if any
	 */
	public MHLoginResponse(int statusCode, String statusMessage,
			String detailedMessage) {
		// Delegating to the other constructor makes both set the code and the message the same
		// way.
		this(statusCode, statusMessage);
		this.detailedMessage = detailedMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}

	public void setDetailedMessage(String detailedMessage) {
		this.detailedMessage = detailedMessage;
	}
}
