package com.ixvatra.security.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An update description file of the update server: "[section]" lines followed by "key=value"
 * lines; blank lines and lines starting with ';' or '#' are skipped.
 */
public final class IniFile {

    private final Map<String, Map<String, String>> sections =
            new LinkedHashMap<String, Map<String, String>>();

    public boolean loadFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return loadBytes(data);
        } finally {
            in.close();
        }
    }

    /**
     * @return false when a line is neither a section, a key nor a comment, or nothing was read
     */
    public boolean loadBytes(byte[] data) throws IOException {
        sections.clear();
        Map<String, String> current = null;
        for (String line : new String(data, "UTF-8").split("\r?\n")) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                current = new LinkedHashMap<String, String>();
                sections.put(line.substring(1, line.length() - 1).trim(), current);
            } else if (eq > 0 && current != null) {
                current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } else {
                sections.clear();
                return false;
            }
        }
        return !sections.isEmpty();
    }

    /** @return the value of key in section, or null */
    public String getValue(String section, String key) {
        Map<String, String> keys = sections.get(section);
        return keys == null ? null : keys.get(key);
    }

    /** @return the keys of section in file order; empty when the section is missing */
    public Collection<String> getKeys(String section) {
        Map<String, String> keys = sections.get(section);
        return keys == null ? new ArrayList<String>() : new ArrayList<String>(keys.keySet());
    }

    public boolean sameAs(IniFile other) {
        return other != null && sections.equals(other.sections);
    }
}
