/*
 * Iterator over an Android cursor in which removal is refused, and the count and close calls pass
 * straight through to the cursor.
 */
package com.app.core.data.api;

import android.database.Cursor;

public abstract class CursorWrapper implements CursorIterator {

	private Cursor cursor;
	private final int lastIndex;

	private CursorWrapper(final Cursor cursor) {
		this.cursor = cursor;
		lastIndex = cursor.getCount() - 1;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasNext() {
		// The position starts at -1, so with three rows lastIndex is 2 and more rows are reported
		// at positions -1, 0 and 1.
		return cursor.getPosition() < lastIndex;
	}

	@Override
	public final void close() {
		cursor.close();
	}

	@Override
	public final int getCount() {
		return cursor.getCount();
	}

}
