/*
 * Gives launcher items a default order. Known package-and-type entries take fixed priorities from
 * a static table. Other web apps and other items get running numbers in two higher bands. Items
 * are grouped by priority in a TreeMap and then flattened, and the lookup returns an item's
 * position in that flattened list.
 */
package com.solmetro.launcher.personalization;

import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.sections.SectionEntry;
import com.solmetro.launcher.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PriorityOrderingProvider implements OrderingProvider {

	// Fixed priorities of known entries, starting at 1 in insertion order.
	public final static Map<SectionEntry, Integer> priorities = new HashMap<SectionEntry, Integer>() {{
		int id = 1;
		
		// The 31 puts number priorities 1 to 31, all below the 500 and 1000 bands, so listed
		// entries sort ahead of every unlisted item.
		put(new SectionEntry("com.solmetro.gcs", 1), id++);
		put(new SectionEntry("com.garrobex.gd.tasks", 1), id++);
		put(new SectionEntry("com.garrobex.gd.notes", 1), id++);
		put(new SectionEntry("com.solmetro.gcs", 3), id++);
		put(new SectionEntry("com.solmetro.gcs.g3.enterprise", 1), id++);
		put(new SectionEntry("com.garrobex.gd.tasks.enterprise", 1), id++);
		put(new SectionEntry("com.garrobex.gd.notes.enterprise", 1), id++);
		put(new SectionEntry("com.solmetro.gcs.g3.enterprise", 3), id++);

		put(new SectionEntry("com.solmetro.eagoodconnect", 0), id++);
		put(new SectionEntry("com.solmetro.goodconnect", 0), id++);
		put(new SectionEntry("com.solmetro.goodconnect2.enterprise", 0), id++);
		put(new SectionEntry("com.solmetro.goodaccess.enterprise", 1), id++);

		put(new SectionEntry("com.solmetro.gdgma", 1), id++);
		put(new SectionEntry("com.solmetro.launcher.internal", 6), id++);
		put(new SectionEntry("com.solmetro.gdgma", 3), id++);
		put(new SectionEntry("com.solmetro.goodaccess.enterprise", 3), id++);

		put(new SectionEntry("com.solmetro.gcs", 2), id++);
		put(new SectionEntry("com.garrobex.gd.tasks", 2), id++);
		put(new SectionEntry("com.garrobex.gd.notes", 2), id++);
		put(new SectionEntry("com.solmetro.gcs.g3.enterprise", 2), id++);
		put(new SectionEntry("com.garrobex.gd.tasks.enterprise", 2), id++);
		put(new SectionEntry("com.garrobex.gd.notes.enterprise", 2), id++);
		put(new SectionEntry("com.solmetro.gdgma", 2), id++);
		put(new SectionEntry("com.solmetro.goodaccess.enterprise", 2), id++);

		put(new SectionEntry("com.solmetro.android.gdagent", 0), id++);
		put(new SectionEntry("com.solmetro.goodshare", 0), id++);
		put(new SectionEntry("com.solmetro.goodshare.enterprise", 0), id++);
		put(new SectionEntry("com.solmetro.valnoro", 0), id++);
		put(new SectionEntry("com.solmetro.valnoro.enterprise", 0), id++);

		put(new SectionEntry("com.rim.mobilefusion.client", 1), id++);
		put(new SectionEntry("com.rim.mobilefusion.client.dev", 1), id++);
	}};

	/**
	 * Counters are per instance and restart at each call to createOrderLookup.
	 * Others stay ahead of web apps only while fewer than 500 other priorities have been handed
	 * out.
	 */
	private int webAppCounter = 1000;
	private int otherCounter = 500;

	private Integer getPriority(LauncherItem item) {
		SectionEntry entry = new SectionEntry(item.getPackageName(),
				item.getType());
		Integer priority;
		if (priorities.containsKey(entry)) {
			priority = priorities.get(entry);
		} else {
			if (item.getPackageName().toLowerCase()
					.startsWith("webapp:".toLowerCase())) {
				priority = webAppCounter++;
			} else {
				priority = otherCounter++;
			}
		}
		return priority;

	}

	/**
	 * Items sharing a priority stay in one bucket in input order, so they keep their relative
	 * order.
	 */
	private void groupItem(Map<Integer, List<LauncherItem>> orderedMap,
			LauncherItem item) {
		Integer priority = getPriority(item);
		List<LauncherItem> list;
		if (orderedMap.containsKey(priority)) {
			list = orderedMap.get(priority);
		} else {
			list = new ArrayList<>();
		}
		list.add(item);
		// The list is put back on every call, which is harmless for an existing bucket and needed
		// for a new one.
		orderedMap.put(priority, list);
	}

	@Override
	public OrderLookup createOrderLookup(List<LauncherItem> list) {
		final Map<Integer, List<LauncherItem>> orderedMap = new TreeMap<>();
		// Resetting keeps the numbering the same for the same input list, so repeated lookups
		// agree.
		webAppCounter = 1000;
		otherCounter = 500;
		for (LauncherItem item : list) {
			groupItem(orderedMap, item);
		}
		// TreeMap iterates in ascending priority, so the flattened list is the final order. For
		// example, [webapp:x, unlisted app, entry with priority 3] gets 1000, 500 and 3, and
		// flattens to entry, unlisted app, webapp:x at indexes 0, 1, 2.
		final List<LauncherItem> flattened = CollectionUtils.flatten(
				orderedMap.values(), new ArrayList<LauncherItem>());
		return new OrderLookup() {
			@Override
			public Integer getOrderIndex(LauncherItem item) {
				// indexOf uses LauncherItem.equals and gives -1 for an item not in the list passed
				// in, which then sorts first.
				return flattened.indexOf(item);
			}
		};
	}

}
