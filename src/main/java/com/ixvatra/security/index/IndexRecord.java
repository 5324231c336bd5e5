/*
 * One table entry, which IndexTable.readFrom fills with offset, length and file id.
 */
package com.ixvatra.security.index;

public final class IndexRecord {
    private IndexTable table;
    int fileId;
    int offset;
    int length;

    public IndexRecord(IndexTable t) {
        table = t;
    }
}
