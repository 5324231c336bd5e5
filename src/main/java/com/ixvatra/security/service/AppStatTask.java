/*
 * Counts, per package, how often it is seen among running processes, storing the count in the
 * record's row id. run walks every package of every running process, looks up its record through
 * the DAO and either increments the stored count or, for a new package, builds a record through
 * createAppStat and inserts it with a count of 1.
 */
package com.ixvatra.security.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.app.core.data.AppStatDao;
import com.app.model.BlockItem;
import com.ixvatra.security.database.DatabaseHolder;

import java.util.List;

final class AppStatTask implements Runnable {

	private StatService statService;
	
	AppStatTask(StatService statService) {
		this.statService = statService;
	}
	
	@Override
	public void run() {
		DatabaseHolder.getIndex(statService).open();
		ActivityManager am = (ActivityManager) statService
			.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList =
			am.getRunningAppProcesses();

		AppStatDao dao = DatabaseHolder.getStore(statService);
		for (ActivityManager.RunningAppProcessInfo procInfo: procList) {
			String[] pkgList = procInfo.pkgList;
			for (String pkgName: pkgList) {
				
				BlockItem appStat = dao.findByPackage(pkgName);
				if (appStat == null) {
					// 创建一条记录。
					appStat = createAppStat(pkgName);
					// Packages that createAppStat cannot resolve are skipped, so no row is written
					// for them.
					if (appStat != null) {
						appStat.setRowId(1);
						dao.insert(appStat);
					}
				} else {
					// 更新当前记录。
					appStat.setRowId(appStat.getRowId() + 1);
					dao.update(appStat);
				}

			}
		}
	}
	
	/**
	 * Returns null for a null or empty name, or when the package manager cannot find the package
	 * or it has no application info; otherwise the app label becomes the sort key and the package
	 * name goes to setPhone.
	 */
	private BlockItem createAppStat(String pkgName) {
		if (pkgName == null || pkgName.equals(""))
			return null;

		BlockItem appStat = null;
		try {
			PackageInfo pkgInfo = statService.getPackageManager()
				.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			if (appInfo != null) {
				appStat = new BlockItem();
				CharSequence appLabel = appInfo.loadLabel(
					statService.getPackageManager());
				appStat.setSortKey(appLabel.toString());
				appStat.setPhone(pkgName);
				appStat.setRowId(0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("MoSecurity.StatService", e.getMessage());
		}
		return appStat;
	}
}
