/*
 * Sends messages of three areas to the shared log, prefixing each with its area name and choosing
 * error or debug level by the flag; every entry is logged under the LogConfig class.
 */
package com.valnoro.android.watchdoxapi.utils;

import com.valnoro.android.WDLog;

/**
 * Logging of the document view, cache and storage paths, each under its own tag.
 */
public class LogConfig {

    private static void log(String area, boolean isError, String message) {
        if (isError) {
            // For example logStorage(true, "full") logs "Storage: full" at error level.
            WDLog.getLog().error(LogConfig.class, area + ": " + message);
        } else {
            WDLog.getLog().debug(LogConfig.class, area + ": " + message);
        }
    }

    public static void logViewDoc(boolean isError, String message) {
        log("ViewDoc", isError, message);
    }

    public static void logCacheDoc(boolean isError, String message) {
        log("CacheDoc", isError, message);
    }

    public static void logStorage(boolean isError, String message) {
        log("Storage", isError, message);
    }
}
