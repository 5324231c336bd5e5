/*
 * Accepts names ending in a lowercase .tmp with at least one character before it, so ".tmp" and
 * "a.TMP" are rejected.
 */
package com.app.core.util;

import java.io.File;
import java.io.FilenameFilter;

final class TmpFileFilter implements FilenameFilter {
	private TmpFileFilter() {
	}

	@Override
	public final boolean accept(final File dir, final String filename) {
		return filename.matches(".+\\.tmp$");
	}
}
