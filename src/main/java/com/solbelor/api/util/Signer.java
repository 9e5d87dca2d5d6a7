/*
 * Hashes the UTF-8 bytes of key followed by timestamp and returns the 16-byte digest as 32
 * lowercase hex characters.
 */
package com.solbelor.api.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request: the token is the hex MD5 of key + timestamp.
 */
public class Signer {

	public static String sign(String key, String timestamp) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((key + timestamp).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff keeps each value in 0..255 and %02x pads it to two digits, so 0x0a
				// prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
