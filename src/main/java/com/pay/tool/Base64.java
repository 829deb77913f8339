package com.pay.tool;

/**
 * Base64 of the server's binary answers (the verify code image).
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
