/*
 * Checked wrapper for service failures; errorCode stays 0 with both constructors.
 */
package com.solbelor.api.error;

public class ServiceException extends Exception {
	protected int errorCode = 0;

	public ServiceException() {
		super();
	}

	public ServiceException(Throwable throwable) {
		super(throwable);
	}
}
