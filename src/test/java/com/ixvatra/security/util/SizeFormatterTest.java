/*
 * Checks the unit and decimals that each SizeFormatter method gives for a size in bytes.
 */
package com.ixvatra.security.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeFormatterTest {

    private static final long MB = 1024 * 1024;
    private static final long GB = 1024 * MB;

    @Test
    public void formatSizeAnswersInMegaOrGigaBytesOnly() {
        // Callers cut at the last "B", "M" or "G": below 1 GiB always "MB", from 1 GiB on "GB".
        assertEquals("0.00MB", SizeFormatter.formatSize(0));
        assertEquals("0.50MB", SizeFormatter.formatSize(512 * 1024));
        assertEquals("12.50MB", SizeFormatter.formatSize(12 * MB + MB / 2));
        // 1000 MiB is still below 1024 MiB, so it stays in MB.
        assertEquals("1000.00MB", SizeFormatter.formatSize(1000 * MB));
        assertEquals("1.00GB", SizeFormatter.formatSize(GB));
        assertEquals("1.50GB", SizeFormatter.formatSize(GB + GB / 2));
    }

    @Test
    public void formatAndCompactPickTheUnit() {
        // format gives whole bytes below 1 KiB, and two decimals for KB and MB.
        assertEquals("512B", SizeFormatter.format(512));
        assertEquals("1.50KB", SizeFormatter.format(1536));
        assertEquals("3.25MB", SizeFormatter.format((int) (3 * MB + MB / 4)));
        // formatSizeCompact keeps one decimal: 3 GiB gives 3.0GB.
        assertEquals("3.0GB", SizeFormatter.formatSizeCompact(3 * GB));
    }
}
