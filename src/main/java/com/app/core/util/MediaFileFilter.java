/*
 * Accepts names with at least one character before a .jpg, .jpeg or .3gp ending in all-lower or
 * all-upper case, so ".jpg" and "photo.Jpg" are rejected.
 */
package com.app.core.util;

import java.io.File;
import java.io.FilenameFilter;

final class MediaFileFilter implements FilenameFilter {

	private MediaFileFilter() {
	}

	@Override
	public final boolean accept(final File dir, final String filename) {
		return filename.matches(".+\\.(jpg|JPG|jpeg|JPEG|3gp|3GP)$");
	}
}
