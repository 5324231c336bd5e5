/*
 * Pairs a name with a count; both fields are reachable only through private accessors inside this
 * class.
 */
package com.app.model;

public final class Holder {

	private String name;
	private int count;

	private int getCount() {
		return this.count;
	}

	private void setCount(final int count) {
		this.count = count;
	}

	private String getName() {
		return this.name;
	}

	private void setName(final String name) {
		this.name = name;
	}

}
