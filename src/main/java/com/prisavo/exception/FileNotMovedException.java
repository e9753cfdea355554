package com.prisavo.exception;

/**
 * The assets the call needs have not been moved to the data folder yet.
 */
public class FileNotMovedException extends Exception {
	private static final long serialVersionUID = 1L;
}
