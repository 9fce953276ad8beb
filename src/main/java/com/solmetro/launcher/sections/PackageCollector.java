package com.solmetro.launcher.sections;

import java.util.Set;

/**
 * Implementations only add to the set. AppRegistry pre-fills it with its own package.
 */
public interface PackageCollector {
    /**
     * Collect package names to suite certain requirements.
     * All collected packages add to {@code packages} set.
     * 
     * @param packages - collected packages
     */
    void collectPackages(Set<String> packages);
}
