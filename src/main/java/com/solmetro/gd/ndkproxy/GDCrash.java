/*
 * Static helper that logs a stop code and then hands it to native crash code.
 */
package com.solmetro.gd.ndkproxy;

import com.solmetro.gd.debug.DebugLogWriter;

/**
 * Allows runtime crash from Java code
 *
 */
public final class GDCrash {

    private static native void ndk_crash(String ndk_code_interface, boolean bCrashAllThreads);

    public static void crash(String runtimeStopCode) {

        DebugLogWriter.log("crash(\"", runtimeStopCode, "\")\n", 13);
        // The true argument asks the native side to crash all threads.
        ndk_crash(runtimeStopCode, true);
    }
}
