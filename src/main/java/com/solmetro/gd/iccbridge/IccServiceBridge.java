/*
 * Defines the provider-side connection that ServiceManager connects, reads an IccServiceSession
 * from, and hands a listener to.
 */
package com.solmetro.gd.iccbridge;

import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gt.icc.IccServiceSession;

public interface IccServiceBridge {
	public void connect ();
	public IccServiceSession getService();
	public void setListener(GDServiceListener listener);
}
