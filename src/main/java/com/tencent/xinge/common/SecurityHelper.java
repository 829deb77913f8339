/*
 * Hex-encodes message digests of strings and inflates gzip-compressed byte arrays.
 */
package com.tencent.xinge.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

public class SecurityHelper {

    // 摘要的十六进制串, 如 encode("SHA1", str)
    public static String encode(String algorithm, String str) {
        try {
            // The string is hashed as UTF-8 bytes.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each digest byte becomes two lowercase hex digits: byte -1 masks to 255 and
                // prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.e(e);
        }
        // An unknown algorithm or any other error returns an empty string instead of throwing.
        return "";
    }

    public static byte[] deocdeGZipContent(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Copies 1024 bytes at a time until read stops returning data, and keeps the whole result
        // in memory.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
