/*
 * Decides whether an activity class is targeted, using a list of classes and a targeting method.
 * In exclusive mode, the list also gets fixed framework and launcher activities, plus any optional
 * activities that load by name. Only listed classes and their subclasses are targeted in that
 * mode. In any other mode, the listed classes are the ones left out and everything else is
 * targeted.
 */
package com.solmetro.launcher;

import com.solmetro.gd.GDIccReceivingActivity;
import com.solmetro.gd.ui.GDInternalActivity;
import com.solmetro.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class ActivityTargeting {
    // activities always added to the list in exclusive mode
    private static final Collection<Class> EXCLUSIVE_ACTIVITIES = Collections
            .<Class>unmodifiableList(Arrays.asList(GDInternalActivity.class,
                    GDIccReceivingActivity.class, LaunchPadActivity.class));

    private final Collection<Class> targetActivities = new ArrayList<>();
    private final boolean exclusive;

    public ActivityTargeting(Collection<Class> targetActivities,
                              LauncherButton.ActivitiesTargetingMethod method) {
        // A null list is accepted and leaves the list empty, so in exclusive mode only the added
        // activities can match.
        if (targetActivities != null) {
            this.targetActivities.addAll(targetActivities);
        }
        if (method == LauncherButton.ActivitiesTargetingMethod.Exclusive) {
            this.targetActivities.addAll(EXCLUSIVE_ACTIVITIES);
            // SIS activities are loaded by name as they may not be present
            this.targetActivities.addAll(loadSisActivities());
        }
        this.exclusive = method == LauncherButton.ActivitiesTargetingMethod.Exclusive;
    }

    private Collection<Class> loadSisActivities() {
        final Collection<Class> sisActivities = new ArrayList<>();
        // The first three lookups share one try block, so when one is missing, the lookups after
        // it in this block are skipped. The fourth lookup is tried on its own.
        try {
            sisActivities.add(Class.forName("com.garrobex.analytics.analyticsengine.SIS.SISSettingsGDActivity"));
            sisActivities.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.SISPrimerGDActivity"));
            sisActivities.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.SISLearnMoreGDActivity"));
        } catch (ClassNotFoundException e) {
            LauncherLog.infoTagged(LauncherButton.class, "LAUNCHER_LIB", "SIS classes not present");
        }
        try {
            sisActivities.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.LocationPermissionAndSettingsGDActivity"));
        } catch (ClassNotFoundException e) {
            LauncherLog.infoTagged(LauncherButton.class, "LAUNCHER_LIB",
                    "Analytics class LocationPermissionAndSettingsGDActivity not present");
        }
        return sisActivities;
    }


    /**
     * Checks the class against each entry with isAssignableFrom, so subclasses match too. Example
     * with list [A]: in exclusive mode, A or a subclass of A gives true and an unrelated class
     * gives false. In non-exclusive mode both answers flip.
     */
    public boolean isTargeted(Class<?> targetedClass) {
        for (Class activity : targetActivities) {
            if (activity.isAssignableFrom(targetedClass)) {
                return exclusive;
            }
        }
        return !exclusive;
    }
}
