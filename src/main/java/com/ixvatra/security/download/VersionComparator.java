package com.ixvatra.security.download;

/**
 * Compares dotted version numbers ("1.10.0.2") part by part as numbers; a missing part counts as 0.
 */
public final class VersionComparator {

    /**
     * @return negative when a is older than b, 0 when equal, positive when a is newer
     */
    public static int compare(String a, String b) {
        String[] pa = split(a);
        String[] pb = split(b);
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? number(pa[i]) : 0;
            long vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The version for display: its numbers without trailing zero parts, keeping major.minor
     * ("2.0.0.0" gives "2.0", "2.1.3.0" gives "2.1.3").
     */
    public static String formatVersion(String version) {
        String[] parts = split(version);
        int end = parts.length;
        while (end > 2 && number(parts[end - 1]) == 0) {
            end--;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(end, 2); i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(i < end ? number(parts[i]) : 0);
        }
        return sb.toString();
    }

    private static String[] split(String version) {
        if (version == null || version.trim().length() == 0) {
            return new String[0];
        }
        return version.trim().split("\\.");
    }

    /** The leading digits of a part ("3b" gives 3, "" gives 0). */
    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
