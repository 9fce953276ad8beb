/*
 * Holds the current list of pinned launcher items and notifies ChangeNotifier listeners with it on
 * every setItems call. The list starts empty and is stored as given. getItems and getItems2 return
 * the same list.
 */
package com.solmetro.launcher.personalization2;

import com.solmetro.launcher.sections.ChangeNotifier;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.util.LauncherLog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PinnedRepository extends ChangeNotifier<LauncherItem> {
    private List<LauncherItem> items = Collections.emptyList();

    @Override
    public Collection<LauncherItem> getItems() {
        return getItems2();
    }

    public void setItems(List<LauncherItem> launcherItems) {
        items = launcherItems;
        LauncherLog.infoTagged(PinnedRepository.class, "Personalization Service", "Repository has changed. Notify listeners.");
        notifyListeners(items);
    }

    public List<LauncherItem> getItems2() {
        return items;
    }
}
