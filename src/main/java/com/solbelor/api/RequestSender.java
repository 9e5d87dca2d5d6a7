/*
 * Sends a named request with a string body and returns the response text.
 */
package com.solbelor.api;

import java.io.IOException;
import java.net.URISyntaxException;

public interface RequestSender {
	public String request(String method, String content)
			throws URISyntaxException, IOException;
}
