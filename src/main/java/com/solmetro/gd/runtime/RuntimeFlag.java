/*
 * Holds a singleton enabled flag, seeded from whether the process runs in the foreground. While
 * the flag is unlocked, setEnabled replaces the stored value; while locked, isEnabled ignores it
 * and reports whether any activity is currently resumed.
 */
package com.solmetro.gd.runtime;

import com.solmetro.gt.ndkproxy.util.EnvironmentUtils;

public final class RuntimeFlag
{
    private static RuntimeFlag instance = null;

    private boolean locked;

    private boolean enabled;

    public static RuntimeFlag getInstance()
    {
        if (instance == null)
        {
            instance = new RuntimeFlag();
        }

        return instance;
    }

    private RuntimeFlag()
    {
        locked = false;
        enabled = EnvironmentUtils.isRunningInForeground();
    }

    public boolean isEnabled()
    {
        if (locked)
        {
            return ActivityLifecycleTracker.getInstance().hasResumedActivity();
        }
        else
        {
            return enabled;
        }
    }

    public void setEnabled(final boolean flag)
    {
        // Writes made while locked are dropped rather than deferred.
        if(!locked)
        {
            enabled = flag;
        }
    }
}
