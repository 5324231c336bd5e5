package com.ixvatra.security.download;

import java.io.File;

/**
 * Folder paths joined with file names.
 */
public final class PathHelper {

    /** The folder path with one trailing separator, so a name can be appended to it. */
    public static String resolvePath(String dir) {
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }
}
