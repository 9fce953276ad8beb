/*
 * Tracks package installs and removals and publishes an event when the package is one of the
 * collected providers. register fills the shared provider set from the collector and subscribes to
 * package added and removed broadcasts. onReceive checks each package against that set and posts a
 * PackageEvent on the GD_PACKAGES_UPDATE channel. Broadcasts that arrive before register are
 * ignored.
 */
package com.solmetro.launcher.sections;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.Observable;

import java.util.HashSet;
import java.util.Set;

public class PackageReceiver extends BroadcastReceiver {

    private static volatile PackageReceiver instance = null;

    private PackageCollector listener   = null;
    /**
     * Filled by the collector at register time and after each install; removals take the name out
     * directly.
     */
    private final Set<String>  providers  = new HashSet<>();

    private PackageReceiver() {}

    public static synchronized PackageReceiver getInstance() {
        if (instance == null) {
            synchronized (PackageReceiver.class) {
                if (instance == null) {
                    instance = new PackageReceiver();
                }
            }
        }

        return instance;
    }

    public void register(Context context, PackageCollector packageSource) {
        this.listener = packageSource;
        packageSource.collectPackages(providers);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        filter.addDataScheme("package");

        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }

        String action = intent.getAction();

        Uri data = intent.getData();
        // For a package: URI, the scheme-specific part is the bare package name.
        String packageName = data.getSchemeSpecificPart();

        if (!ProviderPackageCollector.isValidPackage(packageName)) {
            LauncherLog.info(PackageReceiver.class, "[Package Manager Event] Invalid package name received. Skipped.");
            return;
        }


        // Any action other than ADDED is treated as a removal.
        PackageAction changes = (action.equals(Intent.ACTION_PACKAGE_ADDED)) ? PackageAction.GD_PACKAGE_INSTALLED : PackageAction.GD_PACKAGE_REMOVED;

        if (changes == PackageAction.GD_PACKAGE_INSTALLED) {
            // Refresh package list
            providers.clear();
            listener.collectPackages(providers);
        }
        if (!providers.contains(packageName)) {
            LauncherLog.info(PackageReceiver.class, "[Package Manager Event] Package " + packageName + " is not in service providers list");
            return;
        }

        // A removal is checked against the set as it stood, and only then is the name dropped, so
        // a second removal event for the same package is skipped.
        if (changes == PackageAction.GD_PACKAGE_REMOVED) {
            providers.remove(packageName);
        }

        String eventName = String.valueOf(changes);
        LauncherLog.info(PackageReceiver.class, "[Package Manager Event] package: " + packageName + ", event: " + eventName);

        Observable.<PackageEvent>publish(new PackageEvent(packageName, changes), "GD_PACKAGES_UPDATE");
    }

    public static class PackageEvent {

        private final String packageName;
        private final PackageAction action;

        public PackageEvent(String packageName, PackageAction action) {
            this.packageName    = packageName;
            this.action         = action;
        }

        public PackageAction getAction() {
            return action;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    enum PackageAction {
        GD_PACKAGE_REMOVED,
        GD_PACKAGE_INSTALLED
    }
}
