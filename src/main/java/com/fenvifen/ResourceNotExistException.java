/*
 * Checked exception built from a message alone, with no cause attached.
 */
package com.fenvifen;

/**
 * A file or resource that should be read does not exist.
 */
public class ResourceNotExistException extends Exception {

	public ResourceNotExistException(String message) {
		super(message);
	}
}
