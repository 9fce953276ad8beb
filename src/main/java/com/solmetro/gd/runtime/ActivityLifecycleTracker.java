/*
 * Tracks which of the application's activities are currently started and which are resumed. On
 * first use, the singleton registers itself for the application's activity lifecycle callbacks.
 * Start and resume callbacks add the activity's string form as a key, and stop and pause remove
 * it. All map access goes through one lock object, and hasResumedActivity reports whether any key
 * remains in the resumed map.
 */
package com.solmetro.gd.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solmetro.gd.appcontext.AppContextHolder;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashMap;
import java.util.Map;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
    private static ActivityLifecycleTracker instance = null;

    /**
     * Only presence of a key matters; every stored value is true, and a second resume of an
     * activity with the same string form overwrites its entry instead of counting twice.
     */
    private Map<String, Boolean> resumedActivities = new HashMap<>();

    /**
     * Filled and emptied by start and stop the same way the resumed map is by resume and pause,
     * but no shown method reads it.
     */
    private Map<String, Boolean> startedActivities = new HashMap<>();

    private final Object lock;

    public static ActivityLifecycleTracker getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityLifecycleTracker();
        }

        return instance;
    }

    private ActivityLifecycleTracker()
    {
        // The application object comes from the shared context holder, so that holder must already
        // hold a context before the first getInstance call.
        Application application = (Application) AppContextHolder.getInstance().getContext().getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);

        lock = new Object();
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle bn)
    {
        // nothing to do here.
    }

    @Override
    public void onActivityDestroyed(final Activity activity)
    {
        // nothing to do here.
    }

    @Override
    public void onActivityPaused(final Activity activity)
    {
        synchronized (lock)
        {
            final String activityName = activity.toString();
            // Removing a key that was never added leaves the map unchanged, so a pause without a
            // matching resume is harmless.
            resumedActivities.remove(activityName);

            GTLog.GTLOGV(16, "ICCManager", "IccManager::onActivityPaused() mapSize became: " + resumedActivities.size());
        }
    }

    @Override
    public void onActivityResumed(final Activity activity)
    {
        synchronized (lock)
        {
            final String activityName = activity.toString();
            resumedActivities.put(activityName, true);

            GTLog.GTLOGV(16, "ICCManager", "IccManager::onActivityResumed() mapSize became: " + resumedActivities.size());
        }
    }

    @Override
    public void onActivityStarted(final Activity activity)
    {
        synchronized (lock)
        {
            final String activityName = activity.toString();
            startedActivities.put(activityName, true);

            GTLog.GTLOGV(16, "ICCManager", "IccManager::onActivityStarted() mapSize became: " + startedActivities.size());
        }
    }

    @Override
    public void onActivityStopped(final Activity activity)
    {
        synchronized (lock)
        {
            final String activityName = activity.toString();
            startedActivities.remove(activityName);

            GTLog.GTLOGV(16, "ICCManager", "IccManager::onActivityStopped() mapSize became: " + startedActivities.size());
        }
    }

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle bn)
    {
        // nothing to do here.
    }

    public boolean hasResumedActivity()
    {
        synchronized (lock)
        {
            // True as soon as at least one activity has been resumed and not yet paused; for
            // example, after resuming activities A and B and then pausing A, the size is 1 and
            // this returns true.
            return resumedActivities.size() > 0;
        }
    }
}
