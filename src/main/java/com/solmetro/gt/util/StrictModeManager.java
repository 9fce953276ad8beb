/*
 * Temporarily loosens StrictMode and later puts it back. getInstance must run first: its first
 * call saves the calling thread's policy and the VM policy, which the restore methods reinstate.
 * Later calls keep those saved policies.
 */
package com.solmetro.gt.util;

import android.os.Looper;
import android.os.StrictMode;

public final class StrictModeManager {

    private static StrictModeManager instance;

    private static StrictMode.ThreadPolicy threadPolicy;
    private static StrictMode.VmPolicy vmPolicy;

    private StrictModeManager() {
    }

    public static StrictModeManager getInstance() {
        if (instance == null) {
            instance = new StrictModeManager();
            threadPolicy = StrictMode.getThreadPolicy();
            vmPolicy = StrictMode.getVmPolicy();
        }
        return instance;
    }

    public static void permitDiskReads() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A fresh Builder starts with no checks, so the new policy only permits disk reads and
            // drops any detection the previous policy had; off the main thread nothing changes.
            StrictMode.ThreadPolicy newThreadPolicy = new StrictMode.ThreadPolicy.Builder()
                    .permitDiskReads()
                    .build();

            StrictMode.setThreadPolicy(newThreadPolicy);
        }
    }

    public static void relaxVmPolicy() {
        // LAX detects nothing until restoreVmPolicy reinstates the saved policy.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    public static void restoreThreadPolicy() {
        // Main thread only, matching permitDiskReads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static void restoreVmPolicy() {
        StrictMode.setVmPolicy(vmPolicy);
    }
}
