/*
 * Holds the byte counts for one APK download progress report.
 */
package com.drarivik.mguard.smarttv;

class ApkProgressData {

	UpdateApkDialog dialog;

	int totalBytes;
	int recvedBytes;

	ApkProgressData(UpdateApkDialog dialog) {
		super();
		this.dialog = dialog;
	}
}
