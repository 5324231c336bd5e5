/*
 * Helpers that IndexFile.readHeader uses to decode header fields, each consuming a fixed number of
 * bytes or a length-prefixed run from the stream.
 */
package com.ixvatra.security.index;

import java.io.IOException;

/**
 * 从索引库文件中读取小端序整数、摘要和字符串
 */
public final class IndexReader {
    private static String sqliteTag = "SQLite";
    private static String magic = "KNDB001";

    public static long readUint8(IndexInputStream in) throws IOException {
        return in.readByte();
    }

    public static long readUint16(IndexInputStream in) throws IOException {
        // Bytes 0x34 then 0x12 give 0x1234.
        return in.readByte() | (in.readByte() << 8);
    }

    public static long readUint32(IndexInputStream in) throws IOException {
        // Each byte is widened to long before shifting, so a top byte of 0x80 or more still gives
        // a positive value, up to 4294967295.
        return in.readByte() | ((long) in.readByte() << 8) | ((long) in.readByte() << 16)
                | ((long) in.readByte() << 24);
    }

    private static long readVarUint(IndexInputStream in, int len)
            throws IOException {
        long ret = 0;
        for (int i = 0; i < len; ++i) {
            // Combines len bytes, placing the first at the lowest position.
            ret |= in.readByte() << (i * 8);
        }
        return ret;
    }

    public static byte[] readDigest(IndexInputStream in) throws IOException {
        byte[] digest = new byte[32];
        in.read(digest);
        return digest;
    }

    private static String readString(IndexInputStream in) throws IOException {
        // A two-byte length prefix comes first, then that many UTF-8 bytes; surrounding whitespace
        // is trimmed.
        int len = (int) readUint16(in);
        byte[] buffer = new byte[len];
        in.read(buffer);
        return new String(buffer, 0, len, "UTF-8").trim();
    }
}
