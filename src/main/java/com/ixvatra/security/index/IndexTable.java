/*
 * Reads the table at the start of an index container: a four-byte version and record count, then
 * one 12-byte record per file in the order offset, length, id.
 */
package com.ixvatra.security.index;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class IndexTable {
    private int version = 0;
    public int count = 0;
    public ArrayList records = new ArrayList();

    public final int headerSize() {
        // 8 bytes for version and count plus 12 per record, so 3 records give 44.
        return this.count * 12 + 8;
    }

    public final void readFrom(InputStream in) throws IOException {
        byte[] intbuf = new byte[4];

        in.read(intbuf);
        this.version = readInt(intbuf);
        in.read(intbuf); // 索引记录数目
        this.count = readInt(intbuf);

        for (int i = 0; i < this.count; ++i) {
            IndexRecord rec = new IndexRecord(this);

            in.read(intbuf); // 文件相对读取的位移
            rec.offset = readInt(intbuf);
            in.read(intbuf); // 文件长度
            rec.length = readInt(intbuf);
            in.read(intbuf); // 文件编号
            rec.fileId = readInt(intbuf);

            this.records.add(rec);
        }
    }

    private static int readInt(byte[] buffer) {
        // Little-endian: bytes 01 02 03 04 give 0x04030201. Shifting left and then unsigned right
        // keeps the third byte from sign-extending.
        return buffer[0] & 0xff | buffer[1] << 8 & 0xff00 |
                buffer[2] << 24 >>> 8 | buffer[3] << 24;
    }
}
