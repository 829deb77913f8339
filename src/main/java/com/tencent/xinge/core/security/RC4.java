/*
 * Symmetric stream cipher keyed by the UTF-8 bytes of a string. decrypt is the same call as
 * encrypt, because XORing with the same keystream undoes itself.
 */
package com.tencent.xinge.core.security;

import java.io.UnsupportedEncodingException;

public class RC4 {
	private final byte[] key;

	public RC4(String key) {
		byte[] k;
		try {
			k = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			k = key.getBytes();
		}
		this.key = k;
	}

	// 每次都从密钥的初始状态开始
	public byte[] encrypt(byte[] data) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling permutes s using the key bytes, repeating the key cyclically.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		// Each output byte is the input byte XORed with the next keystream byte, so the output is
		// as long as the input.
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	public byte[] decrypt(byte[] data) {
		return encrypt(data);
	}
}
