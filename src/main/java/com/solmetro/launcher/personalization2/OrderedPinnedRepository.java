/*
 * A PinnedRepository that runs each incoming list through a ListCallback before it notifies
 * listeners. The list is kept exactly as it was received, so onRefresh can run the current
 * callback again on the same input when the order changes.
 */
package com.solmetro.launcher.personalization2;

import com.solmetro.launcher.personalization.ListCallback;
import com.solmetro.launcher.personalization.PersonalizationService;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.List;

public class OrderedPinnedRepository extends PinnedRepository implements PersonalizationService.Refreshable {

    private List<LauncherItem> items;
    private ListCallback<LauncherItem> store;

    public OrderedPinnedRepository(ListCallback<LauncherItem> statelessOrder) {
        super();
        this.store = statelessOrder;
    }


    @Override
    public void setItems(List<LauncherItem> launcherItems) {
        items = launcherItems;

        // The callback works on a copy, so the stored input stays untouched and each refresh
        // starts from the original list.
        ArrayList<LauncherItem> withFixedPosition = new ArrayList<>(launcherItems);
        store.accept(withFixedPosition);
        super.setItems(withFixedPosition);

    }

    @Override
    public void onRefresh() {
        LauncherLog.infoTagged(OrderedPinnedRepository.class, "Personalization Service", "Order has changed. Update repository.");
        // Replays the last list passed to setItems, which sends the reordered copy through the
        // callback again.
        setItems(items);
    }
}
