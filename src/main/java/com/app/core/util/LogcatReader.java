package com.app.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LogcatReader {

	private static final String LOG_TAG = "mosecurity";

	private static final String DUMP_COMMAND = "logcat -d -v time -s *:e";

	public LogcatReader() {
	}

	/**
	 * Dumps the error log.
	 * 
	 * @return The log if it contains {@link #LOG_TAG}; null if the command failed or no relevant logs exist.
	 */
	private static String readLogcat() throws IOException {
		Process p = null;
		BufferedReader in = null;
		String msg = null;
		try {
			p = Runtime.getRuntime().exec(DUMP_COMMAND);
			in = new BufferedReader(new InputStreamReader(p.getInputStream()), 64);
			String line;
			final StringBuffer buff = new StringBuffer(256);
			while ((line = in.readLine()) != null) {
				buff.append(line).append('\n');
			}
			try {
				// Wait for (this) cmd to complete, once its output is read.
				final int res = p.waitFor();
				if (res != 0) {
					return null;
				}
			} catch (final InterruptedException e) {
				// Keep the output read so far.
			}
			if (buff.length() > 0) {
				final int index = buff.indexOf(LOG_TAG);
				if (index != -1) {
					msg = buff.toString();
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (p != null) {
				p.destroy();
			}
		}
		return msg;
	}

	private static void clearLogcat() throws IOException {
		final String command = "logcat -c";
		final Process p = Runtime.getRuntime().exec(command);
		try {
			// Wait for (this) cmd to complete.
			p.waitFor();
		} catch (final InterruptedException e) {
			return;
		} finally {
			p.destroy();
		}
	}

}
