/*
 * Contract for a list store that returns all items, takes a listener, and removes items by id, by
 * key, or all at once.
 */
package com.app.core.data.api;

import com.ixvatra.security.model.ScanEntry;

import java.util.List;

/**
 *列表维护
 */
public interface ItemStore {

	List getAll();

	void setListener(ScanEntry listener);

	boolean removeById(long id);

	boolean removeByKey(String key);

	void clear();
}
