/*
 * Contract for a store of BlockItem records that can look records up by index, by name or by
 * equality, and save, replace, remove or clear them, with boolean results.
 */
package com.app.core.data.api;

import com.app.model.BlockItem;

import java.util.List;

public interface RecordStore {

	List findAll();

	boolean hasIndex(int index);

	boolean contains(BlockItem item);

	boolean hasName(String name);

	BlockItem getAt(int index);

	BlockItem getByName(String name);

	void clearAll();

	boolean remove(BlockItem r);

	boolean save(BlockItem record);

	boolean replace(BlockItem record);

}
