/*
 * Holds one package's PackageInfo together with an icon, flags and label that loadFrom reads
 * through a PackageManager, plus a sort order and label list that can be read from a Parcel. Both
 * constructors call reset first, so icon and label start null and flags start at -1 before any
 * loading. Instances are ordered by label alone through compareTo.
 */
package com.app.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 包实体
 */
public final class AppInfo implements Serializable,Comparable {
	private final static long serialVersionUID = -6521294496372341237L;
	private Drawable icon;
	private int flags;
	private String label;
	private List labels;
	private PackageInfo packageInfo;
	private int sortOrder;

	private static int PRIORITY_ZERO;
	private static int PRIORITY_ONE = 1;
	private static int PRIORITY_TWO = 2;
	private static int PRIORITY_THREE = 3;
	private static int PRIORITY_FOUR = 4;
	private static int PRIORITY_FIVE = 5;
	private static int PRIORITY_SIX = 6;

	private static int STATUS_NONE = -1;
	private static int STATUS_ERROR = -2;
	
	private static int FLAG_NONE;
	private static int FLAG_ONE = 1;
	private static int FLAG_TWO = 2;
	private static int FLAG_THREE = 3;

	private static int TYPE_NONE;
	private static int TYPE_ONE = 1;
	private static int TYPE_TWO = 2;
    public AppInfo() {
    	reset();
    	this.labels = new ArrayList();
    }
	private AppInfo(Parcel source) {
		reset();
		// A Parcel is read sequentially, so its data must have been written as package info, then
		// the int sort order, then the string list.
		this.packageInfo = source.readParcelable(null);
		this.sortOrder = source.readInt();
		this.labels = new ArrayList();
		source.readStringList(this.labels);
	}
	private PackageInfo getPackageInfo() {
		return this.packageInfo;
	} 

	private void loadFrom(PackageInfo packageInfo, PackageManager pm) {
		// The package is stored before the check, so it is kept even when reset below clears icon,
		// flags and label.
		this.packageInfo = packageInfo;
		if (packageInfo == null || packageInfo.applicationInfo == null) {
			reset();
			return;
		}
		this.icon = packageInfo.applicationInfo.loadIcon(pm);
		this.flags = packageInfo.applicationInfo.flags;
		this.label = packageInfo.applicationInfo.loadLabel(pm).toString();
	}

	private void reset() {
		this.icon = null;
		// -1 marks flags as not loaded, apart from any real flag bits, including 0, that loadFrom
		// copies in.
		this.flags = -1;
		this.label = null;
	}

	private String getLabel() {
		return this.label;
	}

	private Drawable getIcon() {
		return this.icon;
	}

	private int getFlags() {
		return this.flags;
	}

	private void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	private int compareLabel(AppInfo another) {
		return this.label.compareTo(another.label);
	}
	@Override
	public int compareTo(Object another) {
		AppInfo b = (AppInfo)another;
		return this.label.compareTo(b.label);
	}
}
