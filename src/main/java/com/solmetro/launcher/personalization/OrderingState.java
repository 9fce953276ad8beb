/*
 * Holds the current custom ordering and its local and sync markers as one immutable snapshot,
 * loaded from LauncherPrefs on construction. Every change swaps in a new snapshot. setSyncMarker
 * always writes it back, save writes only when asked, and clear wipes the stored copy instead.
 */
package com.solmetro.launcher.personalization;

import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.storage2.LauncherPrefs;

import java.util.Collections;
import java.util.List;

public class OrderingState {

	public static class OrderingSnapshot {

		public final List<OrderingItem> items;

		public final String localMarker;

		public final String syncMarker;

		public OrderingSnapshot(String localMarker, String syncMarker,
				List<OrderingItem> items) {
			this.localMarker = localMarker;
			this.syncMarker = syncMarker;
			// This is an unmodifiable view, not a copy, so later changes to the passed list still
			// show through.
			this.items = Collections.unmodifiableList(items);
		}
	}

	// Current ordering together with its local and sync markers.
	private OrderingSnapshot state;

	public OrderingState() {
		this.state = LauncherPrefs.getPersonalization();
	}

	List<OrderingItem> getItems() {
		return state.items;
	}

	void setSyncMarker(String marker) {
		state = new OrderingSnapshot(this.state.localMarker, marker,
				this.state.items);
		persist();
	}

	void save(List<OrderingItem> items, String localMarker, String syncMarker,
			boolean persist) {
		state = new OrderingSnapshot(localMarker, syncMarker, items);
		if (persist)
			persist();
	}

	String getLocalMarker() {
		return state.localMarker;
	}

	String getSyncMarker() {
		return state.syncMarker;
	}

	void persist() {
		LauncherPrefs.savePersonalization(state);
	}

	void clear() {
		// Both markers become null, so isDefault turns true until a later save sets a local
		// marker.
		state = new OrderingSnapshot(null, null, Collections.<OrderingItem>emptyList());
		LauncherPrefs.clearPersonalization();
	}

	boolean isDefault() {
		return state.localMarker == null;
	}
}
