/*
 * Checked exception that carries an integer HAPI code next to the usual message and cause. The
 * code stays 0 unless the int constructor or setMHExceptionCode sets it. The static
 * getHapiException helpers wrap another exception by copying its message and stack trace,
 * optionally adding a code.
 */
package org.renbenex.hapi.alpha;

/**
 * <p>The exception class for HAPI errors</p>
 * */
public class MHHapiException extends Exception {

	private static final long serialVersionUID = 8753317585698272450L;
	
	private int exceptionCode;

	public MHHapiException() {}
	
	public MHHapiException(int exceptionCode) {
		this.exceptionCode = exceptionCode;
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
	
	/**
	 * <p> Wraps an exception into a HAPI exception, keeping its message and stack trace </p>
	 * @param e the exception to wrap
	 * */
	public static MHHapiException getHapiException(Exception e) {
		// A plain Throwable holding the copied trace becomes the cause, so callers see where the
		// wrapped error happened but cannot get the original exception object or its type back.
		Throwable t = new Throwable();
		t.setStackTrace(e.getStackTrace());
		return new MHHapiException(e.getMessage(), t);
	}
	
	/**
	 * <p> Wraps an exception into a HAPI exception and sets the HAPI exception code </p>
	 * @param e the exception to wrap
	 * @param exceptionCode
	 * */
	public static MHHapiException getHapiException(Exception e, int exceptionCode) {
		MHHapiException exception = getHapiException(e);
		exception.setMHExceptionCode(exceptionCode);
		return exception;
	}
	
	/**
	 * <p> Sets the HAPI exception code </p>
	 * @param exceptionCode
	 * */
	public void setMHExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}
	
	/**
	 * <p> Gets the HAPI exception code </p>
	 * @return HAPI exception code
	 * @see #setMHExceptionCode(int)
	 * */
	public int getMHExceptionCode() {
		return this.exceptionCode;
	}
	
}
