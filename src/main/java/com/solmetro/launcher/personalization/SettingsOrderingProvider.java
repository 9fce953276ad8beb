/*
 * Orders items by the app ids saved in OrderingState, reconciled with the identifiers of the items
 * currently shown. The view order is fixed when the lookup is built. The provider itself re-reads
 * the saved items on each call.
 */
package com.solmetro.launcher.personalization;

import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SettingsOrderingProvider implements OrderingProvider {

	private final OrderingState settings;

	public SettingsOrderingProvider(OrderingState settings) {
		this.settings = settings;
	}

	@Override
	public OrderLookup createOrderLookup(List<LauncherItem> list) {
		List<String> identifiers = CollectionUtils.map(list,
				new CollectionUtils.Function<LauncherItem, String>() {
					@Override
					public String apply(LauncherItem section) {
						return section.getIdentifier();
					}
				});
		// Copied into a new ArrayList so the helpers below can change it in place without touching
		// the mapped list.
		List<String> orderedIds = new ArrayList<>(CollectionUtils.map(
				settings.getItems(), new AppIdExtractor()));
		CollectionUtils.retainAll((Collection) orderedIds, (Collection) identifiers);
		CollectionUtils.addAllIfContained(orderedIds, identifiers);
		final List<String> viewOrder = orderedIds;
		return new OrderLookup() {

			@Override
			public Integer getOrderIndex(LauncherItem item) {
				// Identifiers missing from the final order give -1 and sort ahead of all others.
				return viewOrder.indexOf(item.getIdentifier());
			}
		};
	}

	private class AppIdExtractor implements CollectionUtils.Function<OrderingItem, String> {

		@Override
		public String apply(OrderingItem data) {
			return data.appId;
		}
	}

}
