/*
 * Logs milliseconds elapsed since one static start time shared by all callers and threads.
 * startTracking resets that time and logs a first entry, and each later logIntervalForEvent call
 * logs the time since the most recent reset along with its description.
 */
package com.valnoro.android.watchdoxapi.utils;

import com.valnoro.android.WDLog;

public class ValnoRoProfiler	 {
	private static final String TAG = ValnoRoProfiler.class.getName();
	private static long start;

	public static void startTracking(String function) {
		reset();
		logIntervalForEvent(function);
	}

	public static void logIntervalForEvent(String description) {
        WDLog log = WDLog.getLog();
        log.debug(ValnoRoProfiler.class,"Time: "+String.valueOf(System.currentTimeMillis()-start)+","+description);
	}
	
	public static void reset() {
		start=System.currentTimeMillis();
	}

}
