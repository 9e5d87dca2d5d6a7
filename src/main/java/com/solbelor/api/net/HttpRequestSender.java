/*
 * Opens a fresh connection for each call, writes the encoded content, then drains the reply fully
 * into memory before decoding it. The connection is disconnected in finally, so it is released on
 * success and on every exception.
 */
package com.solbelor.api.net;

import com.solbelor.api.RequestSender;
import com.solbelor.api.config.HttpConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Sends each call as POST <baseUrl><method> with the content as body in the config's content type
 * and charset, and returns the response body. A status other than 2xx ends as an IOException.
 */
public class HttpRequestSender implements RequestSender {
	protected HttpConfig config;

	public HttpRequestSender(HttpConfig config) throws URISyntaxException {
		this.config = config;
		// Checked once here, so a bad base URL is reported when the client is built.
		new URI(config.getBaseUrl());
	}

	public String request(String method, String content)
			throws URISyntaxException, IOException {
		// The method name is appended with no separator, so any slash must already end the base
		// URL or start the method.
		URI uri = new URI(config.getBaseUrl() + method);
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", config.getContentType() + "; charset=" + config.getCharset());
			OutputStream out = connection.getOutputStream();
			// An unknown charset throws UnsupportedEncodingException, which is itself an
			// IOException.
			out.write(content.getBytes(config.getCharset()));
			out.close();

			// For an error status getInputStream throws, so the error body is never read.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decoding only after the whole body is collected keeps a multi-byte character from
			// being split across 1024-byte reads.
			return new String(body.toByteArray(), config.getCharset());
		} finally {
			connection.disconnect();
		}
	}
}
