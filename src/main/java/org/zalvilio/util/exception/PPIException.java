package org.zalvilio.util.exception;

/**
 * The <code>PPIException</code> class and its subclasses are a form of
 * <code>Throwable</code> that indicates special situations that the Programmer
 * can handle, but not surely.
 */
public class PPIException extends Exception {

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public PPIException() {
		super();
	}

	public PPIException(String s) {
		super(s);
	}
}
