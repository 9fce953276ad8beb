/*
 * Relays app foreground and background transitions to native code, first setting a matching test
 * flag when a test context is present.
 */
package com.solmetro.gt.ndkproxy.util.impl;

import com.solmetro.gt.lifecycle.ForegroundBackgroundStateListener;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.ndkproxy.util.GTUtils;

public class ForegroundBackgroundStateListenerImpl implements ForegroundBackgroundStateListener {
	
	static final String TAG = ForegroundBackgroundStateListenerImpl.class.getName();
	
	public void onEnteringBackground() {
		GTLog.DBGPRINTF(16, TAG, "onEnteringBackground() invoked\n");
		if (GTUtils.hasTestContext()) {
			GTUtils.setBGFlag(true);
		}
		nBG();
	}

	public void onEnteringForeground() {
		GTLog.DBGPRINTF(16, TAG, "onEnteringForeground() invoked\n");
		if (GTUtils.hasTestContext()) {
			GTUtils.setFGFlag(true);
		}
		nFG();
	}

	/**
	 * Implemented in native code; each lifecycle callback above calls its counterpart once, after
	 * any test flag is set.
	 */
	public native void nBG();
	public native void nFG();
}
