package org.zalvilio.util.exception;

/**
 * The <code>BlastException</code> class and its subclasses are a form of
 * <code>Throwable</code> that indicates special situations that the Programmer
 * can handle, but not surely.
 */
public class BlastException extends Exception {

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public BlastException() {
		super();
	}

	public BlastException(String s) {
		super(s);
	}
}
