/*
 * Adds to the given set the package names of the service providers that are installed on the
 * device and pass isValidPackage. If either the set or the provider list is null, the set is left
 * untouched.
 */
package com.solmetro.launcher.sections;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.util.GDUtil;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.StoreLauncher;

import java.util.Set;
import java.util.Vector;

public class ProviderPackageCollector implements PackageCollector {
    /**
     * Rejects null, empty or whitespace-only names, and one fixed package name. SectionLoader also
     * uses this to check the package name read from meta-data.
     */
    public static boolean isValidPackage(String packageName) {
        return packageName != null && !packageName.trim().isEmpty() && !"com.solmetro.android.gfe".equals(packageName);
    }

    @Override
    public void collectPackages(Set<String> packages) {
        if (packages == null) return;

        Vector<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProviders();
        if (providers == null) {
            LauncherLog.debug(ProviderPackageCollector.class, "providers are null, launcher doesn't show any apps or sections");
            return;
        }

        for (GDServiceProvider provider : providers) {
            String packageName = GDUtil.getProviderAddress(provider);
            // Providers whose package is not installed are skipped before the validity check.
            // Names added twice collapse, because the target is a Set.
            if(!StoreLauncher.isPackageInstalled(HostingApp.getInstance().getContext(), packageName)) continue;
            String providerId = provider.getIdentifier();
            LauncherLog.verbose(ProviderPackageCollector.class, "provider list item packagename = " + packageName  + " provider identifier = " + providerId);

            if (!isValidPackage(packageName)) continue;

            packages.add(packageName);
        }
    }
}
