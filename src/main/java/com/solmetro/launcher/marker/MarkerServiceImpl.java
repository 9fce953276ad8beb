/*
 * Backs marker handles with a MarkerStore keyed by the request name. Each handle writes to the
 * store directly. As a PolicyChangeListener held only through a weak reference, it also re-reads
 * its key when notifyServiceUpdated runs and forwards the value to its listener.
 */
package com.solmetro.launcher.marker;

import com.solmetro.launcher.policy.PolicyChangeListener;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MarkerServiceImpl implements MarkerService {

	/**
	 * Only weak references are held here, so a caller that drops the returned MarkerRequest lets
	 * the handle be collected, and it stops hearing policy changes.
	 */
	private final List<WeakReference<PolicyChangeListener>> listeners = new ArrayList<>();

	private final MarkerStore store;

	public MarkerServiceImpl(MarkerStore store) {
		this.store = store;
	}

	@Override
	public MarkerRequest createRequest(final String name,
			final MarkerListener listener) {
		LauncherLog.infoTagged(MarkerServiceImpl.class, "Marker Service",
				"Create service for " + name);
		MarkerRequestHandle handle = new MarkerRequestHandle() {
			@Override
			public void remove() {
				LauncherLog.infoTagged(MarkerServiceImpl.class,
						"Marker Service", "Remove marker request for " + name);
				// This only deletes the stored value. The handle stays in the list, so later
				// notifications still reach the listener with whatever lookupMarker returns.
				store.removeMarker(name);
			}

			@Override
			public void update(String marker) {
				LauncherLog.infoTagged(MarkerServiceImpl.class,
						"Marker Service", "Update marker request for " + name);
				store.saveMarker(name, marker);
			}

			@Override
			public void onPoliciesChanged() {
				LauncherLog.infoTagged(MarkerServiceImpl.class,
						"Marker Service", "Update marker for " + name);
				String marker = store.lookupMarker(name);
				listener.onMarkerUpdated(marker);
			}
		};
		listeners.add(new WeakReference<PolicyChangeListener>(handle));
		return handle;
	}

	/**
	 * Call after policies change so registered handles re-read their keys and report to their
	 * listeners.
	 */
	public void notifyServiceUpdated() {
		LauncherLog.infoTagged(MarkerServiceImpl.class, "Marker Service",
				"Notify service updated.");
		CollectionUtils
				.forEachLive(
						listeners,
						new CollectionUtils.Consumer<PolicyChangeListener>() {
							@Override
							public void accept(PolicyChangeListener listener) {
								listener.onPoliciesChanged();
							}
						});
	}

	private interface MarkerRequestHandle extends MarkerRequest,
			PolicyChangeListener {

	}

	public interface MarkerStore {
		String lookupMarker(String key);

		void saveMarker(String key, String marker);

		void removeMarker(String key);
	}
}
