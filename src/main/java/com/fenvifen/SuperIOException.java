/*
 * Converts any Throwable into an IOException, keeping its message.
 */
package com.fenvifen;

import java.io.IOException;

/**
 * An IOException that keeps the one it wraps as its cause.
 */
public class SuperIOException extends IOException {

	public SuperIOException(String message) {
		super(message);
	}

	/**
	 * A null cause fails at getMessage with a NullPointerException, while a cause whose own
	 * message is null gives a null message here.
	 */
	public static SuperIOException newIOException(Throwable cause) {
		SuperIOException e = new SuperIOException(cause.getMessage());
		e.initCause(cause);
		return e;
	}
}
