/*
 * Reads sequentially from a fixed byte array, with a cursor that only moves forward.
 */
package com.tencent.xinge.common.buffer;

import java.io.EOFException;
import java.io.IOException;

public class Buffer {
	private final byte[] data;

	private int pos = 0;

	public Buffer(byte[] data) {
		this.data = data;
	}

	public int readableBytes() {
		return data.length - pos;
	}

	public byte readByte() throws IOException {
		if (readableBytes() < 1) {
			// Throws rather than reading past the end.
			throw new EOFException();
		}
		return data[pos++];
	}

	public int read(byte[] dst) {
		// Copies at most what remains, so a short count means the end was reached. At the end the
		// result is 0.
		int n = Math.min(dst.length, readableBytes());
		System.arraycopy(data, pos, dst, 0, n);
		pos += n;
		return n;
	}
}
