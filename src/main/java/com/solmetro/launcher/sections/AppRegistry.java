/*
 * Keeps the launcher's sections, one AppSection per package, and tells listeners whenever that set
 * changes. The constructor registers the collector with the receiver and subscribes to package
 * events, but it loads nothing; reload() fills the map from the collector's packages plus this
 * app's own package. After that, install and removal events add or drop single entries. Every
 * change ends in refresh(), which sends listeners a read-only view of all current sections.
 */
package com.solmetro.launcher.sections;

import android.content.Context;

import com.solmetro.launcher.util.Observable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppRegistry extends ChangeNotifier<AppSection> {
	
    private final String ownPackage;
    private final Map<String, AppSection> apps = new HashMap<String, AppSection>();
    /**
     * Reacts to the receiver's package events: an installed package is loaded and added, a removed
     * one is dropped, and any other action is ignored.
     */
    private final Observable.Observer<PackageReceiver.PackageEvent> listener = new Observable.Observer() {
        public void onPackageEvent(PackageReceiver.PackageEvent packageEvent) {
            String packageName = packageEvent.getPackageName();
            switch (packageEvent.getAction()) {
                case GD_PACKAGE_INSTALLED:
                    addApp(packageName);
                    break;
                case GD_PACKAGE_REMOVED:
                    removeApp(packageName);
                    break;
            }
        }

        @Override
        public void notifyObserver(Object data) {
            onPackageEvent((PackageReceiver.PackageEvent) data);
        }
    };

    private final PackageCollector collector;

    private SectionLoader loader;

    /**
     * Package-private, so it is built only from this package. The map stays empty until reload()
     * is called, though install events that arrive before then still add single sections.
     */
    AppRegistry(
            final Context context,
            final PackageCollector collector) {
        this.collector = collector;
        this.ownPackage = context.getPackageName();
        loader = new SectionLoader(context);

        PackageReceiver.getInstance().register(context, collector);
        Observable.subscribe(listener, PackageReceiver.PackageEvent.class, "GD_PACKAGES_UPDATE");
    }

    /**
     * Listeners are notified only when an entry was really removed, so removing an unknown package
     * is silent.
     */
    private void removeApp(String packageName) {
        AppSection removed = apps.remove(packageName);
        if (removed != null) {
            refresh();
        }
    }

    /**
     * Clearing first means packages no longer reported drop out. Packages whose section comes back
     * null are skipped, and one notification is sent at the end even if the map ends up empty.
     */
    private void reloadApps(Set<String> packages) {
        apps.clear();

        for (String packageName : packages) {
            AppSection section = loader.loadAppSection(packageName);
            if (section == null) continue;
            apps.put(packageName, section);
        }

        refresh();
    }

    /**
     * Installing a package that is already present replaces its section, because put uses the same
     * key. A null section leaves the map as it was and sends no notification.
     */
    private void addApp(String packageName) {
        AppSection section = loader.loadAppSection(packageName);
        if (section == null) return;

        apps.put(packageName, section);
        refresh();
    }

    private void refresh() {
        Collection<AppSection> sections = getItems();
        notifyListeners(sections);
    }

    @Override
    public Collection<AppSection> getItems() {
        Collection<AppSection> sections = apps.values();
        return Collections.unmodifiableCollection(sections);
    }
    
    /**
     * This app's own package is always included. Because the set removes duplicates, the collector
     * reporting it again still yields one section.
     */
    void reload() {
        Set<String> accessible = new HashSet<String>();
        accessible.add(ownPackage);

        collector.collectPackages(accessible);
        
        reloadApps(accessible);
    }
}
