package com.valnoro.android.activity.base;

import android.os.Bundle;

import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;

public interface ValnoRoActivityListener {
	/**
	 * Triggered on a refresh. Handle this event to actually fetch data from the server
	 */
	public abstract void refreshContent();
	
    public abstract ValnoRoAPIClient getValnoRoAPIClient();
    
    public abstract void onUserSignOut();
	
	public abstract long getAutorefreshInterval();
	
	public abstract void setupAutoRefresh(long interval);
	
	/**
	 * Receives only the events the proxy does not handle itself. Events 1 and 2 lead to
	 * onUserSignOut instead.
	 */
	public abstract void onValnoRoEventOccurred(int event, Bundle params);
	
	public abstract boolean isActivityInBackground();
	
	public abstract void onWorkOfflineClick();
	
	public abstract void onSignInClick();
}
