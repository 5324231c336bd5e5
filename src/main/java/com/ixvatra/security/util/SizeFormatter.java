package com.ixvatra.security.util;

/**
 * Turns a byte count into text. formatSize always answers in "MB" below 1 GiB and in "GB" from
 * there on (e.g. "12.50MB", "1.50GB"), because its callers cut the text at its last "B", "M" or
 * "G"; format and formatSizeCompact pick the unit from B, KB, MB and GB.
 */
public final class SizeFormatter {

	private static final String[] UNITS = {"B", "KB", "MB", "GB"};

	/** Two decimals, e.g. "512B", "1.50KB", "12.35MB". */
	public static String format(int size) {
		return format(size, 0, "%.2f");
	}

	/** Two decimals, in MB or GB only. */
	public static String formatSize(long size) {
		return format(size, 2, "%.2f");
	}

	/** One decimal, e.g. "512B", "1.5KB", "12.3MB". */
	public static String formatSizeCompact(long size) {
		return format(size, 0, "%.1f");
	}

	private static String format(long size, int minUnit, String pattern) {
		double value = size;
		int unit = 0;
		while (unit < minUnit || (value >= 1024 && unit < UNITS.length - 1)) {
			value /= 1024;
			unit++;
		}
		return (unit == 0 ? String.valueOf(size) : String.format(pattern, value)) + UNITS[unit];
	}
}
