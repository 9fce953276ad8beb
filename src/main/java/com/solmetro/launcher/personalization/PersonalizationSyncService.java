/*
 * Connects the personalization callbacks to a JsonStore record named per device model. Outgoing
 * calls send, resend, fetch or delete the OrderingInfo record. The store's callbacks come back
 * here and are forwarded to the SyncCallback as submitted, failed, loaded or cleared.
 */
package com.solmetro.launcher.personalization;

import com.solmetro.launcher.models.OrderingInfo;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.storage.JsonStore;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.LauncherLog;

import java.util.Collections;
import java.util.Date;
import java.util.List;

// Handle server synchronization.
public class PersonalizationSyncService implements
		JsonStore.JsonStoreListener<OrderingInfo> {

	private final JsonStore<OrderingInfo> syncService;

	private SyncCallback listener;

	public PersonalizationSyncService(SyncCallback listener) {
		String key = DeviceKey.key;
		LauncherLog.infoTagged(PersonalizationSyncService.class, "Personalization Service", "Sync service created for " + key);
		// The record key includes DeviceKey, so only devices with the same maker and model share
		// an ordering.
		syncService = new JsonStore<>(String.format("launchercustomizationinfo_%s", key), this);
		this.listener = listener;
	}

	public void removeFromServer() {
		LauncherLog.infoTagged(PersonalizationSyncService.class,
				"Personalization Service", "Remove ordering from server.");
		syncService.deleteAll();
	}

	@Override
	public void onUpdated(OrderingInfo record) {
		// The marker of the written record is handed back so the caller can publish it.
		listener.onSubmitted(record.marker);
	}

	// Called when ordering is removed from server
	@Override
	public void onRemoved(String id) {
		// A fresh OrderingState re-reads the persisted snapshot rather than the caller's instance.
		// A stored local marker keeps the local ordering and skips the callback.
		OrderingState settings = new OrderingState();
		if (settings.getLocalMarker() == null) {
			listener.onOrderingCleared();
		}
	}

	public void sendOrdering(List<LauncherItem> items, String marker) {
		// Converts the live sections first, whereas resendOrdering sends saved OrderingItems as
		// they are.
		final List<OrderingItem> transformed = CollectionUtils.map(items,
				new OrderingItemConverter());
		LauncherLog.infoTagged(PersonalizationSyncService.class,
				"Personalization Service", "Send ordering to server.");
		syncService.update(
				new OrderingInfo("launchercustomizationinfo", transformed, new Date(), marker));
	}

	public void requestOrdering() {
		LauncherLog.infoTagged(PersonalizationSyncService.class,
				"Personalization Service", "Request ordering from server.");
		syncService.fetch(OrderingInfo.class);
	}

	@Override
	public void onCreateFailed(OrderingInfo record) {
		listener.onSubmitFailed(record.marker);
	}

	public void resendOrdering(List<OrderingItem> items, String marker) {
		LauncherLog.infoTagged(PersonalizationSyncService.class,
				"Personalization Service",
				"Resend cashed ordering to server.");
		// Same record shape as sendOrdering, stamped with the current time.
		syncService.update(
				new OrderingInfo("launchercustomizationinfo", items, new Date(), marker));
	}

	@Override
	public void onFetched(OrderingInfo info) {
		// A null record is treated the same as a server-side delete.
		if (info == null) {
			LauncherLog.infoTagged(PersonalizationSyncService.class,
					"Personalization Service",
					"We receive empty ordering from server.");
			listener.onOrderingCleared();
			return;
		}
		String marker = info.marker;
		LauncherLog.infoTagged(PersonalizationSyncService.class,
				"Personalization Service",
				"Ordering received from server. Notify listener.");
		listener.onOrderingLoaded(info.order, marker);
	}

	public interface SyncCallback {

		void onOrderingCleared();

		void onOrderingLoaded(List<OrderingItem> items, String marker);

		void onSubmitted(String marker);

		void onSubmitFailed(String marker);
	}

	/**
	 * Maps a launcher item to an application entry with no children; the boolean is true exactly
	 * when getType() returns 1.
	 */
	static class OrderingItemConverter implements
			CollectionUtils.Function<LauncherItem, OrderingItem> {

		@Override
		public OrderingItem apply(LauncherItem launcherItem) {
			OrderingItem item;
			item = new OrderingItem(OrderingItem.Type.Application, null,
					launcherItem.getType() == 1, launcherItem.getIdentifier(),
					Collections.<OrderingItem> emptyList());
			return item;
		}
	}

}
