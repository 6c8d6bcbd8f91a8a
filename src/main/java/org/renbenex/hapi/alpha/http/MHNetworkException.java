package org.renbenex.hapi.alpha.http;

/**
 * Exception raised when a request to the HAPI server fails.
 */

public class MHNetworkException extends Exception {

	private static final long serialVersionUID = -2072319553047090582L;

	/** Default constructor */
	public MHNetworkException() {
		super();
	}

	/** Constructs an exception instance with the message string and cause as input */
	public MHNetworkException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/** Constructs an exception instance with the message string as input */
	public MHNetworkException(String message) {
		super(message);
	}
	
	/** Constructs an exception instance with the cause as input */
	public MHNetworkException(Throwable throwable) {
		super(throwable);
	}
	
	/** Utility Method to get MHNetworkException from the exception passed in */
	public static MHNetworkException getMHNetworkException(Exception exception) {
		Throwable throwable = new Throwable();
		// The cause keeps only the passed exception's stack trace. Its class and its own cause are
		// lost, and the message is copied as is, so it may be null.
		throwable.setStackTrace(exception.getStackTrace());
		return new MHNetworkException(exception.getMessage(), throwable);
	}

}
