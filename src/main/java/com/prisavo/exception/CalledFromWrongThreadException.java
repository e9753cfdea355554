/*
 * A checked exception that carries only the message given by its caller.
 */
package com.prisavo.exception;

public class CalledFromWrongThreadException extends Exception {
	private static final long serialVersionUID = 1L;

	public CalledFromWrongThreadException(String msg) {
		super(msg);
	}
}
