package com.ixvatra.security.util;

import com.drarivik.mguard.smarttv.ExternalStorageHelper;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;

public final class ApkFileUtil {

	/**
	 * True for a loose APK file on an external storage, which is deleted rather than uninstalled;
	 * false for an installed package's file.
	 */
	public static boolean isDeletableFile(String path) {
		if (path == null) {
			return false;
		}
		String file = new File(path).getAbsolutePath();
		for (String root : ExternalStorageHelper.getInstance(MoSecurityApplication.getContext()).getExtStorageList()) {
			if (file.startsWith(new File(root).getAbsolutePath() + File.separator)) {
				return true;
			}
		}
		return false;
	}
}
