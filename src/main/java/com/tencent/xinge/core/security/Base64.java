/*
 * Wraps the platform Base64 codec with NO_WRAP, so encoded output has no line breaks.
 */
package com.tencent.xinge.core.security;

import java.io.UnsupportedEncodingException;

public class Base64 {

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}

	public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
		// The charset decides how the encoded ASCII bytes become a String.
		return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charset);
	}
}
