/*
 * Public entry point that creates the network state monitor singleton.
 */
package com.solmetro.gt.ndkproxy.util;

import com.solmetro.gt.ndkproxy.util.impl.GTNetworkStateMonitorImpl;

public final class GTNetworkStateMonitor {	
	public static void initialize()
	{
		GTNetworkStateMonitorImpl.createInstance();
	}
}
