/*
 * A checked exception the library throws, carrying an optional integer code from MHC.statusCode
 * alongside the usual message and cause. The static getHapiException factories wrap any exception,
 * keeping its message and setting the code in one step.
 */
package org.renbenex.hapi;

public class MHHapiException extends Exception {

	private static final long serialVersionUID = 8753317585698272450L;

	/**
	 * Every constructor except the int one leaves this at 0, so an uncoded exception reads as
	 * MHC.statusCode.SUCCESS.
	 */
	private int exceptionCode;

	public MHHapiException() {
		super();
	}

	public MHHapiException(int mhExceptionCode) {
		super();
		setMHExceptionCode(mhExceptionCode);
	}

	public MHHapiException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MHHapiException(String detailMessage) {
		super(detailMessage);
	}

	public MHHapiException(Throwable throwable) {
		super(throwable);
	}

	public static MHHapiException getHapiException(Exception e) {
		// The wrapper reuses the cause's message, which may be null, and keeps the cause for its
		// stack trace.
		return new MHHapiException(e.getMessage(), e);
	}

	public static MHHapiException getHapiException(Exception e,
			int exceptionCode) {
		MHHapiException hapiException = getHapiException(e);
		hapiException.setMHExceptionCode(exceptionCode);
		return hapiException;
	}

	public int getMHExceptionCode() {
		return exceptionCode;
	}

	public void setMHExceptionCode(int mhExceptionCode) {
		this.exceptionCode = mhExceptionCode;
	}
}
