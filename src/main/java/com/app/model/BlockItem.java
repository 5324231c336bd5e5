/*
 * Holds one list entry's display and contact fields as plain get/set properties, plus a selection
 * flag, a row id and a sort key. Entries are ordered only by their sort key, compared with a
 * China-locale collator, so sorting a list of them follows that locale's collation rules rather
 * than raw character codes. The other fields play no part in ordering.
 */
package com.app.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * 记录项
 */
public final class BlockItem implements Serializable,Comparable {

	private static final long serialVersionUID = -6665713355081465148L;

	private String title;

	private String remark;

	private long time;

	private int count;

	private String region;

	private String location;

	private int type;

	private String phone;

	private String label;

	private String sortKey;

	/**
	 * Starts at -1 rather than 0 until setRowId is called.
	 */
	private long rowId = -1;

	private Drawable icon;

	/**
	 * Defaults to false; this class clears it through uncheck and reads it through isChecked.
	 */
	private boolean checked;

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(final String remark) {
		this.remark = remark;
	}

	public long getTime() {
		return this.time;
	}

	public void setTime(final long time) {
		this.time = time;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(final int count) {
		this.count = count;
	}

	public String getRegion() {
		return this.region;
	}

	public void setRegion(final String region) {
		this.region = region;
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(final String location) {
		this.location = location;
	}

	public int getType() {
		return this.type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public String getSortKey() {
		return this.sortKey;
	}

	public void setSortKey(final String sortKey) {
		this.sortKey = sortKey;
	}

	public long getRowId() {
		return this.rowId;
	}

	public void setRowId(final long rowId) {
		this.rowId = rowId;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	public void setIcon(final Drawable icon) {
		this.icon = icon;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void uncheck() {
		this.checked = false;
	}

	public int compareSortKey(final BlockItem another) {
		// A new Collator is obtained on every call; it compares by China-locale collation rules
		// rather than by the raw char values String.compareTo uses.
		final Collator collator = Collator.getInstance(Locale.CHINA);
		return collator.compare(this.sortKey, another.sortKey);
	}
	@Override
	public int compareTo(Object another) {
		// The cast makes a non-BlockItem argument throw ClassCastException; ordering comes
		// entirely from sortKey, so two entries with equal sort keys compare as 0 whatever their
		// other fields hold.
		return this.compareSortKey((BlockItem)another);
	}

}
