package com.app.core.util;

import com.app.model.ListType;

public final class ListTypeQuery {

	// Builds a "list_type in(...)" clause from the ordinals of the given types.
	private static String buildListTypeClause(final ListType... blockSpecific) {
		final StringBuilder nonGeneric = new StringBuilder("list_type in(".length() + blockSpecific.length);
		nonGeneric.append("list_type in(");
		for (final ListType l : blockSpecific) {
			nonGeneric.append(l.ordinal()).append(',');
		}
		nonGeneric.setCharAt(nonGeneric.length() - 1, ')');
		return nonGeneric.toString();
	}
}
