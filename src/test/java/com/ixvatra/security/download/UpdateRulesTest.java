/*
 * Plain JUnit tests, without Robolectric, of the parsing and selection rules the update code uses:
 * version comparison and formatting, IniFile parsing, PathResolver's status and section lookup,
 * and how DownloadRequest reads a section.
 */
package com.ixvatra.security.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** The rules the update check rests on: versions, the update files, status and section choice. */
public class UpdateRulesTest {

    private static IniFile parse(String text) throws Exception {
        IniFile info = new IniFile();
        // Every input given to parse must load; loadBytes returning false fails the test here.
        assertTrue(info.loadBytes(text.getBytes("UTF-8")));
        return info;
    }

    @Test
    public void versionsCompareByNumberWithMissingPartsZero() {
        // Parts compare as numbers, so 10 beats 9, and a missing part counts as 0.
        assertTrue(VersionComparator.compare("1.10", "1.9") > 0);
        assertTrue(VersionComparator.compare("1.0.0.1", "1.0") > 0);
        assertEquals(0, VersionComparator.compare("1.0", "1.0.0.0"));
        // A null version sorts below 0.0.1.
        assertTrue(VersionComparator.compare(null, "0.0.1") < 0);
        assertEquals("2.0", VersionComparator.formatVersion("2.0.0.0"));
        assertEquals("2.1.3", VersionComparator.formatVersion("2.1.3.0"));
    }

    @Test
    public void iniFileReadsSectionsKeysAndRejectsOtherLines() throws Exception {
        // Lines starting with ; or # are skipped, as are blank lines. Keys and values are trimmed,
        // with a trailing CR removed, and only the first = splits, so description is a=b.
        IniFile info = parse("; comment\n[version]\n data = 2.0 \r\nmalware=2.0\n\n# x\n[global]\ndescription=a=b\n");
        assertEquals("2.0", info.getValue("version", "data"));
        assertEquals("a=b", info.getValue("global", "description"));
        assertEquals(Arrays.asList("data", "malware"), info.getKeys("version"));
        assertTrue(info.getKeys("missing").isEmpty());
        assertNull(info.getValue("version", "white"));
        assertTrue(info.sameAs(parse("[version]\ndata=2.0\nmalware=2.0\n[global]\ndescription=a=b\n")));
        assertFalse(info.sameAs(parse("[version]\ndata=2.1\nmalware=2.0\n[global]\ndescription=a=b\n")));

        IniFile bad = new IniFile();
        // Text with no ini lines is rejected, and so is empty input.
        assertFalse(bad.loadBytes("<html>Not Found</html>".getBytes("UTF-8")));
        assertFalse(bad.loadBytes(new byte[0]));
    }

    @Test
    public void statusAndSectionFollowTheInstalledVersion() throws Exception {
        IniFile info = parse("[status]\ndefault=2\n1.0=5\n[mosecurity.apk]\npath=full.apk\nsize=10\n"
                + "[mosecurity.apk:1.0]\npath=from10.apk\nsize=\nmd5=\n");
        // A status key equal to the installed version wins (1.0 gives 5); otherwise default
        // applies (1.1 gives 2); with no status section the result is 0.
        assertEquals(5, PathResolver.getStatus(info, "1.0"));
        assertEquals(2, PathResolver.getStatus(info, "1.1"));
        assertEquals(0, PathResolver.getStatus(parse("[version]\na=1\n"), "1.0"));

        DownloadRequest request = new DownloadRequest();
        // For 1.1 there is no versioned section, so the plain mosecurity.apk section is used.
        request.useSection(info, PathResolver.findSection(info, "mosecurity.apk", "1.1"));
        assertEquals("full.apk", request.fileName);
        assertEquals(10, request.size);
        // For installed 1.0 the mosecurity.apk:1.0 section is chosen; its empty size reads as 0
        // and its empty md5 as null.
        request.useSection(info, PathResolver.findSection(info, "mosecurity.apk", "1.0"));
        assertEquals("from10.apk", request.fileName);
        assertEquals(0, request.size);
        assertNull(request.md5);
    }
}
