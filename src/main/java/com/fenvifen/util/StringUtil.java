/*
 * Null-tolerant emptiness checks, plus conversion between strings and bytes in
 * IOUtil.CHARSET_UTF8.
 */
package com.fenvifen.util;

import java.io.UnsupportedEncodingException;

public class StringUtil {

	/**
	 * Null and "" both count as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Strings travel as UTF-8 bytes; newString reads them back.
	 */
	public static byte[] getBytes(String str) {
		try {
			// A null str throws a NullPointerException here, because there is no null check.
			return str.getBytes(IOUtil.CHARSET_UTF8);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name is rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public static String newString(byte[] bytes) {
		try {
			return new String(bytes, IOUtil.CHARSET_UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
