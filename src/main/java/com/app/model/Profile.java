/*
 * Holds one record's settings and text as private fields with private get/set pairs. The date is
 * copied on the way in and on the way out, so no caller shares the stored Date object.
 */
package com.app.model;

import java.io.Serializable;
import java.sql.Date;

/**
 * 记录
 */
public final class Profile implements Serializable {

	private static final long serialVersionUID = -1147028614462361531L;

	private static int KIND_ONE = 1;
	private static int KIND_TWO = 2;

	/**
	 * Fields that are never set keep their defaults of false, 0 or null.
	 */
	private boolean enabled;
	private int level;
	private int priority;
	private int status;
	private int mode;
	private String note;
	private String summary;
	private String title;
	private Date date;

	private int getStatus() {
		return this.status;
	}

	private void setStatus(final int status) {
		this.status = status;
	}

	private int getPriority() {
		return this.priority;
	}

	private void setPriority(final int priority) {
		this.priority = priority;
	}

	private int getLevel() {
		return this.level;
	}

	private void setLevel(final int level) {
		this.level = level;
	}

	private int getMode() {
		return this.mode;
	}

	private void setMode(final int mode) {
		this.mode = mode;
	}

	private String getNote() {
		return this.note;
	}

	private void setNote(final String note) {
		this.note = note;
	}

	private String getSummary() {
		return this.summary;
	}

	private void setSummary(final String summary) {
		this.summary = summary;
	}

	private String getTitle() {
		return this.title;
	}

	private void setTitle(final String title) {
		this.title = title;
	}

	private Date getDate() {
		// Returns a copy so a caller changing the Date cannot alter this record; setDate must have
		// run first, since clone is called on the field directly and it starts null.
		return (Date) this.date.clone();
	}

	private void setDate(final Date date) {
		// Stores a copy so later changes to the caller's Date do not reach this record; a null
		// argument throws NullPointerException.
		this.date = (Date) date.clone();
	}

	private boolean isEnabled() {
		return this.enabled;
	}

	private void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

}
