/*
 * Pairs an integer code with text, built only through its private constructor.
 */
package com.app.model;

/**
 * 键值对
 */
public final class KeyValue {

	private int code;
	private String text;

	private KeyValue(final int code, final String text) {
		this.code = code;
		this.text = text;
	}

}
