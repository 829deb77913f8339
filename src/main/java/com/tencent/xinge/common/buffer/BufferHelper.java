/*
 * Reads a two-byte integer from a Buffer in either byte order.
 */
package com.tencent.xinge.common.buffer;

import java.io.IOException;

public class BufferHelper {

	public static short readFixInt16(Buffer buffer, boolean bigEndian) throws IOException {
		int first = buffer.readByte() & 0xff;
		int second = buffer.readByte() & 0xff;
		// Bytes 0x01, 0x2C give 300 big-endian and 11265 little-endian. Values above 32767 wrap to
		// negative in the short.
		return (short) (bigEndian ? (first << 8) | second : (second << 8) | first);
	}
}
