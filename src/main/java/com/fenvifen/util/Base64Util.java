/*
 * Converts bytes to Base64 text and back, with NO_WRAP on both sides.
 */
package com.fenvifen.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 without line breaks, so a value fits in one preference string.
 */
public class Base64Util {

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) throws UnsupportedEncodingException {
		// Malformed input makes Base64.decode throw IllegalArgumentException; a null str fails at
		// getBytes.
		return Base64.decode(str.getBytes("US-ASCII"), Base64.NO_WRAP);
	}
}
