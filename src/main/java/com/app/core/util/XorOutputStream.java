/*
 * Inverts each byte before handing it to the wrapped stream; inverting twice restores a byte, so
 * the matching input stream decodes it. The array forms invert a clone and leave the caller's
 * buffer unchanged.
 */
package com.app.core.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 字节取反输出流
 */
public final class XorOutputStream extends OutputStream {
	private OutputStream out;

	private XorOutputStream(final OutputStream out) {
		this.out = out;
	}

	@Override
	public final void write(final int b) throws IOException {
		// OutputStream writes only the low eight bits of the int, so ~b writes the inverted byte:
		// 0x41 goes out as 0xBE.
		out.write(~b);
	}

	/** {@inheritDoc} */
	@Override
	public final void write(final byte[] buffer) throws IOException {
		final byte[] copy = buffer.clone();
		XorInputStream.xorBytes(copy, 0, copy.length);
		out.write(copy);
	}

	/** {@inheritDoc} */
	@Override
	public final void write(final byte[] buffer, final int offset, final int length) throws IOException {
		// The whole array is cloned, but only the bytes from offset to offset plus length are
		// inverted and written.
		final byte[] copy = buffer.clone();
		XorInputStream.xorBytes(copy, offset, length);
		out.write(copy, offset, length);
	}
}
