/*
 * Holds the received byte count for one data download progress report.
 */
package com.drarivik.mguard.smarttv;

class DataProgressData {

	UpdateDataDialog dialog;

	int recvedBytes;

	DataProgressData(UpdateDataDialog dialog) {
		super();
		this.dialog = dialog;
	}
}
