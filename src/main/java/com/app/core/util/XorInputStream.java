/*
 * Wraps another stream and returns each byte bitwise inverted, so data written through the
 * matching output stream reads back unchanged. Every read form inverts exactly the bytes the inner
 * stream delivered.
 */
package com.app.core.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that inverts every byte read.
 */
public final class XorInputStream extends InputStream {
	  private InputStream in;

	  private XorInputStream(final InputStream in) {
	    this.in = in;
	  }

	  /** {@inheritDoc} */
	  @Override
	  public final int read()
	    throws IOException {
	    final int b = in.read();
	    // b is 0 to 255, so ~b is negative, and masking with 0xff brings the inverted byte back
	    // into that range: 0x0F becomes 0xF0 (240). End of stream stays -1.
	    return b == -1 ? -1 : ~b & 0xff;
	  }

	  /** {@inheritDoc} */
	  @Override
	  public final int read(final byte[] buffer)
	    throws IOException {
	    final int n = in.read(buffer);
	    xorBytes(buffer, 0, n);
	    return n;
	  }

	  /**
	   * Inverts length bytes from offset in place. At end of stream the read returns -1 as the
	   * length, so stop falls below offset and nothing changes.
	   */
	  static void xorBytes(final byte[] buffer, int offset, final int length) {
	    for(int stop = offset + length; offset < stop; offset++) {
	      buffer[offset] = (byte) ~buffer[offset];
	    }
	  }

	  /** {@inheritDoc} */
	  @Override
	  public final int read(final byte[] buffer, final int offset, final int length)
	    throws IOException {
	    final int n = in.read(buffer, offset, length);
	    xorBytes(buffer, offset, n);
	    return n;
	  }
}
