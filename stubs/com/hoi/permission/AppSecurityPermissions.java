package com.hoi.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the old platform's hidden android.widget.AppSecurityPermissions, which SDK 35
 * lacks: the permissions a package requests, counted and shown one per line by their labels.
 */
public class AppSecurityPermissions {

	private final Context mContext;
	private final String[] mPermissions;

	public AppSecurityPermissions(Context context, String packageName) {
		mContext = context;
		String[] permissions = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			permissions = info.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mPermissions = permissions != null ? permissions : new String[0];
	}

	public int getPermissionCount() {
		return mPermissions.length;
	}

	public LinearLayout getPermissionsView() {
		PackageManager pm = mContext.getPackageManager();
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		for (String permission : mPermissions) {
			CharSequence label = permission;
			try {
				label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
			} catch (PackageManager.NameNotFoundException e) {
				// a permission the system does not define is shown by its name
			}
			TextView line = new TextView(mContext);
			line.setText(label);
			list.addView(line);
		}
		return list;
	}
}
