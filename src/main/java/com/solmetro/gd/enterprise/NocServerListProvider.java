package com.solmetro.gd.enterprise;

import com.solmetro.gd.ndkproxy.enterprise.GDENocServer;

public interface NocServerListProvider {

	/**
	 * Lists every known NOC server; getSelectedNocServer reports which one is active.
	 */
	public abstract GDENocServer[] getListOfNocs();
	
	/**
	 * Get currently activated NOC server.
	 * 
	 * @return String currently activated NOC server
	 */
	public String getSelectedNocServer();
}
