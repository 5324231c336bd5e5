/*
 * Enumerates MIME types, each carrying its type string, which toString returns; TEXT_HTML gives
 * "text/html".
 */
package com.app.model;

/**
 * MIME类型
 */
public enum MimeType {
	UNDEFIND("undefind"), TEXT_PLAIN("text/plain"), TEXT_HTML("text/html");

	private String mimeString;

	private MimeType(final String mimeType) {
		this.mimeString = mimeType;
	}

	@Override
	final public String toString() {
		return this.mimeString;
	}
}
