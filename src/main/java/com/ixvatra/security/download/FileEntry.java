/*
 * Public mutable fields hold a kind, name, hash, flags and retries, which start at zero.
 */
package com.ixvatra.security.download;

public final class FileEntry {
    public int     kind;

    public String  name;

    public String  hash;

    public int     flags;

    public int     retries = 0;
}
