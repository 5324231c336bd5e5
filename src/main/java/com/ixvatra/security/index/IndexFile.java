/*
 * Parses the fixed header of an index file: a four-byte offset, the magic, two versions, the
 * algorithm, entry count and entry sizes, a key base and a 32-byte verification string. readHeader
 * fills the fields in stream order, and the length helpers derive the header and table sizes from
 * them.
 */
package com.ixvatra.security.index;

import java.io.IOException;

/**
 * 索引库文件头的解析
 */
public class IndexFile {
    private static int versionOne = 1;
    private static int versionTwo = 2;
    private static String magic = "KNDB001";
    private long pyVersion;
    private Version dbVersion = new Version();
    private long algorithm;
    private long count;
    private long idxKeySize;
    private long idxAddrSize;
    private long keyBase;
    private String contentVerify;

    private static int headerLength() {
        // 65 bytes: 7 for the magic plus 58 for the other fields, matching what readHeader
        // consumes.
        return (magic.length() + 4 + 1 + 6 + 4 + 1 + 4 + 1 + 1 + 4 + 32);
    }

    private long totalLength() {
        // The header plus count entries of idxKeySize + idxAddrSize bytes. With count 100 and
        // sizes 4 and 4 this gives 65 + 800 = 865.
        return (magic.length() + 4 + 1 + 6 + 4 + 1 + 4 + 1 + 1 + 4 + 32 + count
                * (idxKeySize + idxAddrSize));
    }

    private long entryLength() {
        return (idxKeySize + idxAddrSize);
    }

    /**
     * Static, so each readHeader call overwrites the value seen by all instances.
     */
    private static long startOffset = 0;
    private static int pending = 0;
    private void readHeader(IndexInputStream in) throws IOException {
        startOffset = IndexReader.readUint32(in);
        byte[] bytes = new byte[magic.length()];
        in.read(bytes);
        // The magic check runs only when assertions are enabled.
        assert magic.endsWith(new String(bytes)) : magic;
        pyVersion = in.readByte();
        dbVersion.major = IndexReader.readUint16(in);
        dbVersion.minor = IndexReader.readUint16(in);
        dbVersion.build = IndexReader.readUint16(in);
        dbVersion.revision = IndexReader.readUint32(in);
        algorithm = in.readByte();
        count = IndexReader.readUint32(in);
        idxKeySize = in.readByte();
        idxAddrSize = in.readByte();
        keyBase = IndexReader.readUint32(in);
        byte[] namebytes = new byte[32];
        in.read(namebytes);
        // Decoded with the platform default charset; trailing zero bytes stay in the string.
        contentVerify = new String(namebytes);
    }

    public String toString() {
        return String.format(" ver_py[%d]", pyVersion)
                + String.format(" ver_db[%s]", dbVersion.toString())
                + String.format(" algr[%d]", algorithm)
                + String.format(" count=[%d]", count)
                + String.format(" idx_key_size[%d]", idxKeySize)
                + String.format(" idx_addr_size[%d]", idxAddrSize)
                + String.format(" key_base[%d]", keyBase)
                + String.format(" ctent_vertify[%s]", contentVerify);
    }
}
