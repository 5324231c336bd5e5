/*
 * Runnable that passes the given ReportService to StartupHelper.report when run.
 */
package com.ixvatra.security.service;

import com.app.data.report.StartupHelper;

final class ReportTask implements Runnable {

	private ReportService reportService;
	
	ReportTask(ReportService reportService) {
		this.reportService = reportService;
	}
	
	@Override
	public void run() {
		StartupHelper.report(reportService);
	}
	
}
