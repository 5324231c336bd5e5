/*
 * Enumerates list kinds, each tied to the string resource id of its label text.
 */
package com.app.model;

import android.content.Context;

import com.drarivik.mguardkktv.R;

/**
 * 列表类型
 */
public enum ListType {

	UNDEFIND(R.string.ltype_enum_UNDEFIND),
	FRIEND(R.string.ltype_enum_FRIEND),
	BLACK(R.string.ltype_enum_BLACK),
	SHADINESS(R.string.ltype_enum_SHADINESS),
	WHITE(R.string.ltype_enum_WHITE),
	SYSTEM(R.string.ltype_enum_SYSTEM),
	NUMREPORT(R.string.ltype_enum_NUMREPORT);

	private int labelResId;

	private ListType(final int labelId) {
		this.labelResId = labelId;
	}

	/**
	 * Resolves the label through the given Context, so the text comes from the app's current
	 * resources.
	 */
	private String getLabel(final Context context) {
		return context.getString(this.labelResId);
	}

	@Override
	final public String toString() {
		// Returns the raw resource id in angle brackets, for example "<5>" for id 5, not the
		// resolved label text.
		return String.format("<%d>", labelResId);
	}
}
