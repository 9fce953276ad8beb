/*
 * Merges three launcher item lists into one and hands the result to a PinnedRepository. Each
 * setter stores its list and then publishes right away, so the published list is always rebuilt
 * from the latest value of all three lists. A list that has not been set yet counts as empty. App
 * items form the base of the result, pinned items follow after filtering on item type, and
 * suggested items come last.
 */
package com.solmetro.launcher.personalization2;

import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemListMerger {
    private List<LauncherItem> pinnedItems = Collections.emptyList();
    private List<LauncherItem> appItems = Collections.emptyList();
    private List<LauncherItem> suggestedItems = Collections.emptyList();
    private PinnedRepository publisher;

    public ItemListMerger(PinnedRepository publisher) {
        this.publisher = publisher;
    }

    /**
     * The result starts as a copy of baseItems, so the lists passed in are not modified. The
     * filtered list then goes through CollectionUtils.filterNotList with a predicate that matches
     * item types 4 and 5. Both the filtered list and appendedItems are added with
     * CollectionUtils.addAllIfContained, in that order.
     */
    private List<LauncherItem> mergeLists(List<LauncherItem> baseItems, List<LauncherItem> filteredItems, List<LauncherItem> appendedItems) {
        List<LauncherItem> available = CollectionUtils.filterNotList(filteredItems, new CollectionUtils.Predicate<LauncherItem>() {
            @Override
            public Boolean apply(LauncherItem launcherItem) {
                return launcherItem.getType() == 4 || launcherItem.getType() == 5;
            }
        });

        ArrayList<LauncherItem> result = new ArrayList<>(baseItems);
        CollectionUtils.addAllIfContained(result, available);
        CollectionUtils.addAllIfContained(result, appendedItems);
        return result;
    }


    private void publish() {
        // Argument order sets the output order: app items are the base, pinned items are filtered,
        // and suggestions are appended.
        publisher.setItems(mergeLists(this.appItems, this.pinnedItems, this.suggestedItems));
    }

    public PinnedRepository getPublisher() {
        return publisher;
    }

    public void setPinnedItems(List<LauncherItem> pinnedItems) {
        this.pinnedItems = pinnedItems;
        publish();
    }

    public void setSuggestedItems(List<LauncherItem> suggestedItems) {
        this.suggestedItems = suggestedItems;
        publish();
    }

    public void setAppItems(List<LauncherItem> appItems) {
        this.appItems = appItems;
        publish();
    }
}
