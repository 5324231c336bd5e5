/*
 * Iterator over query rows that can also report the row count and release the cursor.
 */
package com.app.core.data.api;

import java.util.Iterator;

public interface CursorIterator extends Iterator {
	int getCount();

	void close();
}
