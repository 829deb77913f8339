package com.pay.tool;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's AES step: AES/ECB over the UTF-8 text padded with zero bytes to whole blocks, the
 * key's first 16 bytes (zero padded), cipher text in upper-case hex. The decoded text keeps the
 * zero padding: callers cut it to the length the server sends with it.
 */
public class APToolAES {

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return c;
	}

	public static String doEncode(String plain, String key) {
		try {
			byte[] src = plain.getBytes("UTF-8");
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(
					Arrays.copyOf(src, (src.length + 15) / 16 * 16));
			StringBuilder sb = new StringBuilder();
			for (byte b : out)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			APLog.e("APToolAES", "doEncode " + e);
			return "";
		}
	}

	public static String doDecode(String hex, String key) {
		try {
			byte[] src = new byte[hex.length() / 2];
			for (int i = 0; i < src.length; i++)
				src[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(src), "UTF-8");
		} catch (Exception e) {
			APLog.e("APToolAES", "doDecode " + e);
			return "";
		}
	}
}
