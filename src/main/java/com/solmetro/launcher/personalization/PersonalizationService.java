/*
 * Keeps the launcher's section order in step across devices using three markers: the local marker
 * minted on each user reorder, the sync marker last seen from the server, and the marker delivered
 * by the marker service. A marker update decides whether to resend the local ordering, fetch the
 * server copy or reset to default. Server callbacks from PersonalizationSyncService then save or
 * clear OrderingState and ask the Refreshable to redraw. Sorting uses the priority table while no
 * local marker exists and the saved settings otherwise.
 */
package com.solmetro.launcher.personalization;

import com.solmetro.launcher.marker.MarkerListener;
import com.solmetro.launcher.marker.MarkerRequest;
import com.solmetro.launcher.marker.MarkerService;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.policy.PolicyInterceptor;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.LauncherLog;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PersonalizationService implements MarkerListener,
		ListCallback<LauncherItem>, PersonalizationSyncService.SyncCallback {

	private OrderingState state;

	private PersonalizationSyncService personalizationSync;

	/**
	 * Kept as a field so the weakly held handle in the marker service stays reachable and this
	 * keeps receiving onMarkerUpdated.
	 */
	private MarkerRequest markerRequest;

	private Refreshable refreshListener;

	private OrderingProvider orderingProvider;

	public PersonalizationService(OrderingState state,
			MarkerService markerService, Refreshable refreshListener) {
		this.state = state;
		this.personalizationSync = new PersonalizationSyncService(this);
		// This name must match the key that MarkerHandler reads from policy markers.
		this.markerRequest = markerService
				.createRequest(String.format("launchercustomizationsyncmarker_%s",
								DeviceKey.key), this);
		this.refreshListener = refreshListener;
		// A null local marker means there is no custom ordering, so the fixed priority table is
		// used.
		this.orderingProvider = state.isDefault() ? new PriorityOrderingProvider(): new SettingsOrderingProvider(state);
	}

	private OrderLookup buildLookup(List<LauncherItem> items) {
		return getOrderingProvider().createOrderLookup(items);
	}

	private OrderingProvider getOrderingProvider() {
		return orderingProvider;
	}

	private void clearLocalState() {
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Clear local state. Rollback to default ordering.");
		state.clear();
		// Clearing drops the local marker, so the provider must fall back to priorities to stay in
		// step with isDefault.
		orderingProvider = new PriorityOrderingProvider();
	}

	private void notifyRefresh() {
		refreshListener.onRefresh();
	}

	// Invoked when ordering is cleared from server.
	@Override
	public void onOrderingCleared() {
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Ordering record has been removed from server. Clear marker info.");
		markerRequest.remove();
		clearLocalState();
		notifyRefresh();
	}

	@Override
	public void onMarkerUpdated(String marker) {
		String syncMarker = state.getSyncMarker();
		String localMarker = state.getLocalMarker();
		List<OrderingItem> localItems = state.getItems();
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Marker received : " + marker);
		// A null marker means the server holds none. A known sync marker means it was deleted
		// remotely; only a local marker means this ordering never reached the server.
		if (marker == null) {
			if (syncMarker != null) {
				LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Marker has been removed from server. Reset to default ordering.");
				clearLocalState();
				notifyRefresh();
			} else if (localMarker != null) {
				LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Local ordering was never uploaded. Resend ordering");
				personalizationSync.resendOrdering(localItems, localMarker);
			}
			return;
		}
		// Take local "L1" and sync "S0". A marker of "L1" needs nothing, and "S0" means the server
		// still has the older copy, so ours is resent. Any other value falls through to a fetch.
		if (localMarker != null) {
			if (marker.equals(localMarker)) {
				LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "No updates required. ordering is up to date.");
				return;
			} else if (marker.equals(syncMarker)) {
				LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Local ordering is newer than latest on server. Resend ordering");
				personalizationSync.resendOrdering(localItems, localMarker);
				return;
			}
		}
		// Save the received marker for syncing later.
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Request ordering. Set sync marker to " + marker);
		// Stored before fetching so onOrderingLoaded can compare the arriving marker with it.
		state.setSyncMarker(marker);
		personalizationSync.requestOrdering();
	}

	@Override
	public void accept(List<LauncherItem> sections) {
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "ApplyOrder get called.");
		// Sorts the caller's list in place, using a lookup built from that same list.
		Collections.sort(sections, new ItemComparator(buildLookup(sections)));
	}

	// Invoked when we receive latest ordering from the server
	@Override
	public void onOrderingLoaded(List<OrderingItem> items, String marker) {
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Ordering received : " + marker);

		// Discard items that was uploaded by the current instance.
		if (marker.equals(state.getLocalMarker())) {
			LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "We have the latest changes. skip.");
			return;
		} else if (!marker.equals(state.getSyncMarker())) {
			// A mismatch is only logged; the received ordering is still applied below.
			String syncMarker = state.getSyncMarker();
			LauncherLog.infoTagged(PersonalizationService.class,
					"Personalization Service",
					"Received ordering is out of sync with marker service : "
							+ marker + " != " + syncMarker);
		}
		// switch to settings based ordering
		if (state.isDefault()) {
			LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "We have used default ordering. Switch to settings based ordering.");
			orderingProvider = new SettingsOrderingProvider(state);
		}

		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Save received ordering to settings.");
		// The isDefault check must come first, because this save sets a local marker. Both markers
		// take the received value, so a later update with the same marker counts as up to date.
		state.save(items, marker, marker, true);

		notifyRefresh();
	}

	public void clearCustomOrdering() {
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Clear custom ordering.");
		personalizationSync.removeFromServer();
		// Keep the sync marker across the local reset.
		String syncMarker = state.getSyncMarker();
		// clear nulls both markers, so the saved sync marker is put back right after. The result
		// is default ordering, empty items and the old sync marker, persisted by setSyncMarker.
		clearLocalState();
		state.setSyncMarker(syncMarker);
		notifyRefresh();
	}

	@Override
	public void onSubmitted(String marker) {
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Ordering submitted successfully with marker : " + marker);
		// Save the new marker.
		markerRequest.update(marker);
	}

	public void onUserReordered(List<LauncherItem> sections) {
		final List<OrderingItem> transformed = CollectionUtils.map(sections,
				new PersonalizationSyncService.OrderingItemConverter());
		// List.equals compares element by element, so an unchanged order returns without minting a
		// marker or refreshing.
		if (state.getItems().equals(transformed)) {
			return;
		}
		
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Ordering has been updated by the user. Save ordering.");
		
		if (state.isDefault()) {
			// Switched before the save for the same reason as in onOrderingLoaded: afterwards
			// isDefault is false.
			orderingProvider = new SettingsOrderingProvider(state);
		}
		// generated a unique marker represents this transaction.
		String localMarker = UUID.randomUUID().toString();
		// The old sync marker is kept, so local now differs from sync and onEditModeExit will
		// upload this ordering.
		String syncMarker = state.getSyncMarker();
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service" ,"Generated new local marker : " + localMarker + " ; sync marker : " + syncMarker);
		state.save(transformed, localMarker, syncMarker, true);

		notifyRefresh();
	}

	public MarkerHandler createMarkerHandler() {
		// The handler writes to this same OrderingState, so sync markers it stores are seen here
		// on the next marker update.
		return new MarkerHandler(state);
	}

	@Override
	public void onSubmitFailed(String marker) {
		LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "Ordering submit failure with marker : " + marker);
		// Restore the marker to the current sync marker.
		markerRequest.update(state.getSyncMarker());
	}

	public void onEditModeExit(List<LauncherItem> sections) {
		// After a server load both markers are equal, and with no local marker nothing was
		// customised, so only an unsent user reorder triggers a send.
		String localMarker = state.getLocalMarker();
		String syncMarker = state.getSyncMarker();
		// sync ordering only when update is required.
		if (localMarker != null
				&& (syncMarker == null || !localMarker.equals(syncMarker))) {
			// Sends the sections as currently shown, not the saved items, tagged with the local
			// marker. The store's callbacks later route the outcome to onSubmitted or
			// onSubmitFailed.
			personalizationSync.sendOrdering(sections, localMarker);
		} else {
			LauncherLog.infoTagged(PersonalizationService.class, "Personalization Service", "User exit edit mode without modifying order.");
		}
	}

	/**
	 * Copies the sync marker out of policy data into OrderingState without notifying anyone;
	 * setSyncMarker persists it at once.
	 */
	public static class MarkerHandler implements PolicyInterceptor {

		private OrderingState settings;

		MarkerHandler(OrderingState settings) {
			this.settings = settings;
		}

		@Override
		public void intercept(Policies data) {
			if (data.getId() != null) {
				return;
			}
			String keyName = String.format("launchercustomizationsyncmarker_%s",
					DeviceKey.key);
			// The value must be a String; any other type throws ClassCastException. A missing
			// key leaves the sync marker unchanged.
			String marker = data.getMarkers().get(keyName);
			if (marker != null) {
				settings.setSyncMarker(marker);
			}
		}
	}

	/**
	 * Told to redraw after any change to the ordering or its provider.
	 */
	public interface Refreshable {

		void onRefresh();
	}

}
