/*
 * Sorts launcher items by the index an OrderLookup assigns them.
 */
package com.solmetro.launcher.personalization;

import com.solmetro.launcher.sections.LauncherItem;

import java.util.Comparator;

public class ItemComparator implements Comparator {
	private OrderLookup lookup;

	public ItemComparator(OrderLookup lookup) {
		this.lookup = lookup;
	}

	public int compareItems(LauncherItem item1, LauncherItem item2) {
		// Indexes 3 and 1 give 2, which places item1 after item2; a -1 index sorts before any
		// non-negative one.
		return lookup.getOrderIndex(item1) - lookup.getOrderIndex(item2);
	}

	@Override
	public int compare(Object item1, Object item2) {
		return compareItems((LauncherItem) item1, (LauncherItem) item2);
	}
}
