/*
 * Holds one rule's type, priority, MimeType category, pattern, timestamp and source. Every getter
 * and setType are private, while the other setters are public.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 规则
 */

public final class Rule implements Serializable {

	private static final long serialVersionUID = 1689471468577468157L;

	private int type;

	/**
	 * Stays -1 until setPriority is called, apart from a real priority of 0.
	 */
	private int priority = -1;

	/**
	 * Starts as UNDEFIND, so getCategory returns a value even before setCategory is called.
	 */
	private MimeType category = MimeType.UNDEFIND;

	private String pattern;

	private long timestamp;

	private String source;

	private int getType() {
		return this.type;
	}

	private void setType(final int type) {
		this.type = type;
	}

	private int getPriority() {
		return this.priority;
	}

	private MimeType getCategory() {
		return this.category;
	}

	public void setCategory(final MimeType category) {
		this.category = category;
	}

	public void setPriority(final int priority) {
		this.priority = priority;
	}

	private String getPattern() {
		return this.pattern;
	}

	public void setPattern(final String pattern) {
		this.pattern = pattern;
	}

	private long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	private String getSource() {
		return this.source;
	}

	public void setSource(final String source) {
		this.source = source;
	}

}
