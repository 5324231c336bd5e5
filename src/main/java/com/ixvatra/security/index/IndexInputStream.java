/*
 * Lets a reader start at one file inside an index container. The constructor reads the IndexTable
 * at the front, finds the record for the requested id and skips forward to that file's data. After
 * that, reads pass straight to the underlying stream.
 */
package com.ixvatra.security.index;

import java.io.IOException;
import java.io.InputStream;

/**
 * 先读取文件头中的索引表, 再定位到指定编号的文件进行读取
 */

public final class IndexInputStream {
    private InputStream source = null;
    private IndexTable table;
    private int fileId = -1;

    private IndexInputStream(InputStream source, int id) throws IOException {
        table = new IndexTable();
        this.source = source;
        this.fileId = id;
        table.readFrom(source);
        int i = 0;
        for (; i < table.records.size(); ++i) {
            if (this.fileId == ((IndexRecord) table.records.get(i)).fileId)
                break;
        }
        if (i >= table.records.size()) {
            // An id missing from the table makes construction fail with an IOException.
            throw new IOException("FileLoateInputStream Cant find file id");
        }
        // Offsets count from the start of the container, and readFrom has already consumed
        // headerSize bytes. With 3 records the header is 44 bytes, so an offset of 100 skips 56.
        source.skip(((IndexRecord) table.records.get(i)).offset - table.headerSize());
    }

    private static IndexInputStream open(InputStream source, int id)
            throws IOException {
        return new IndexInputStream(source, id);
    }

    public int read(byte[] buffer) throws IOException {
        return source.read(buffer);
    }

    public int readByte() throws IOException {
        // Returns -1 at end of stream, as InputStream.read does.
        return source.read();
    }

    private void close() throws IOException {
        source.close();
    }

    private void skip(long count) throws IOException {
        source.skip(count);
    }

}
