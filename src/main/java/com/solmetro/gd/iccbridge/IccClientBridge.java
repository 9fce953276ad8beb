/*
 * Defines the client-side connection that ServiceClientManager connects, reads an IccClient from,
 * and hands a listener to.
 */
package com.solmetro.gd.iccbridge;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gt.icc.IccClient;

public interface IccClientBridge {
	public void connect ();
	public IccClient getClient();
	public void setListener(GDServiceClientListener listener);
}
