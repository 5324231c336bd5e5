/*
 * Pairs a BlockItem with an integer index, both fixed by the constructor since the class offers no
 * setters.
 */
package com.app.model;

/**
 * 索引项
 */
public final class IndexedItem {

	private static int MODE_ONE = 1;
	private static int MODE_TWO = 2;

	private static int MODE_NONE = -1;
	private static int MODE_ERROR = -2;

	private BlockItem item;
	private int index;

	public IndexedItem(final int index, final BlockItem item) {
		this.item = item;
		this.index = index;
	}

	public final BlockItem getItem() {
		return this.item;
	}

	public final int getIndex() {
		return this.index;
	}

}
