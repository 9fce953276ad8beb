// Stand-in for the container library's GDBypassAbilityImpl: the container policy's list of activities that may
// open without the container's unlock screen. Without a container policy the list is empty and bypass is off.
package com.solmetro.gd.ndkproxy.bypass;

import java.util.Collections;
import java.util.Set;

public final class GDBypassAbilityImpl {
    private final Set<String> bypassActivities = Collections.emptySet();

    public boolean isBypassActivity(String activityName) {
        return bypassActivities.contains(activityName);
    }

    public boolean isBypassEnabled() {
        return !bypassActivities.isEmpty();
    }
}
