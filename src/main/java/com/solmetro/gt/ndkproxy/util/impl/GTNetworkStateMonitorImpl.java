/*
 * Tracks device connectivity and forwards changes to native code. One instance is created on the
 * main looper. A broadcast receiver registered for connectivity changes posts a message to it.
 * handleMessage then re-queries the active network and compares the connected, Wi-Fi and available
 * flags with the cached values. It calls native code only on the first run or when a flag differs,
 * and it holds the shared native lock while doing so.
 */
package com.solmetro.gt.ndkproxy.util.impl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmetro.gd.ndkproxy.NativeExecutionHandler;
import com.solmetro.gt.context.GTBaseContext;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.ndkproxy.util.GTUtils;

public final class GTNetworkStateMonitorImpl extends Handler {
	private final static String TAG = GTNetworkStateMonitorImpl.class.getSimpleName();
	private static final String NETWORK_STATUS = "__NETWORK_STATUS_CHANGED";

	private BroadcastReceiver mNetworkStateObserver = null;

	/**
	 * Static so that createInstance can raise it after construction; it forces the next handled
	 * message to push state to native even if nothing changed.
	 */
	private static boolean mFirstRun;
	private boolean mNetworkAvailable;
	private boolean mIsWifi;
	private boolean mNetworkConnected;
	private static GTNetworkStateMonitorImpl mInstance;

	@Override
	@SuppressLint("MissingPermission")
	public void handleMessage(Message msg) {
		// The message contents are not read; each message triggers a fresh query of the active
		// network.
		boolean isConnected;
		boolean isAvailable = false;
		boolean isWifi = false;

		ConnectivityManager manager = (ConnectivityManager) GTBaseContext.getInstance()
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

		if (activeNetwork != null) {
			isConnected = activeNetwork.isConnected();
			isWifi = "WIFI".equals(activeNetwork.getTypeName());
			isAvailable = activeNetwork.isAvailable();
		} else {
			// No active network counts as disconnected, not Wi-Fi and unavailable.
			isConnected = false;
		}
		
		// Example: the cache holds connected, Wi-Fi and available, and a switch to mobile data
		// makes isWifi false, so the cache is updated and native is notified; a repeat broadcast
		// with the same state is ignored.
		if (mFirstRun || mNetworkAvailable != isAvailable || mIsWifi != isWifi || mNetworkConnected != isConnected) {
			mFirstRun = false;
			mNetworkAvailable = isAvailable;
			mIsWifi = isWifi;
			mNetworkConnected = isConnected;
			GTLog.DBGPRINTF(
					16,
					TAG, "GTNetworkStateMonitorImpl handleMessage isConnected =" + isConnected +
							" isWifi = " + isWifi + " isAvailable = " + isAvailable);
			// The native update is serialized with other native work through the shared lock.
			synchronized (NativeExecutionHandler.nativeLock) {
					_updateNetworkStatus(isConnected, isWifi, isAvailable);		
			}
		}
	}
	
	/**
	 * Bound to the main looper, so handleMessage runs on the main thread; native initialization
	 * runs here, before any update can be sent.
	 */
	private GTNetworkStateMonitorImpl(Looper looper) {
		super(looper);
		GTLog.DBGPRINTF(16, TAG, "GTNetworkStateMonitorImpl( )\n");
		// Starts as available, so isNetworkAvailable reports true until the observer is registered
		// or a change is handled.
		mNetworkAvailable = true;
		_initialize();
	}

	public static GTNetworkStateMonitorImpl createInstance() {
		// Later calls return the existing instance and leave mFirstRun untouched.
		if (mInstance == null)
		{
			mInstance = new GTNetworkStateMonitorImpl(Looper.getMainLooper());
			mFirstRun = true;
		}
		return mInstance;
	}

	public boolean isNetworkAvailable() {
		GTLog.DBGPRINTF(16, TAG, "GTNetworkStateMonitorImpl isNetworkAvailable() ret=" + mNetworkAvailable);
		return mNetworkAvailable;
	}

    @SuppressLint("MissingPermission")
    public void registerNetworkObserver() {
	    	GTLog.DBGPRINTF(16, TAG, "GTNetworkStateMonitorImpl registerNetworkObserver()\n");
			mNetworkStateObserver = new NetworkStateObserver();

			GTUtils.registerReceiver(mNetworkStateObserver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
	    	
			// Seeds the cache from the current network without telling native; the pending
			// first-run flag still makes the first handled broadcast push state.
			ConnectivityManager manager = (ConnectivityManager) GTBaseContext.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = manager.getActiveNetworkInfo();
			
			if (network != null) {
				mNetworkAvailable = network.isAvailable();
				mIsWifi = "WIFI".equals(network.getTypeName());
				mNetworkConnected = network.isConnected();
			} else {
				mNetworkAvailable = false;
				mIsWifi = false;
				mNetworkConnected = false;
			}
    }
    
    public void removeNetworkObserver() {
    	GTLog.DBGPRINTF(16, TAG, "GTNetworkStateMonitorImpl removeNetworkObserver()\n");
    	// Unregisters from the application context; it must follow registerNetworkObserver, which
    	// stores the receiver that this call releases.
    	GTBaseContext.getInstance().getApplicationContext()
    			.unregisterReceiver(mNetworkStateObserver);
    	mNetworkStateObserver = null;
    }
	
    public class NetworkStateObserver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			GTLog.DBGPRINTF(16, TAG, "GTNetworkStateMonitorImpl.onReceive\n");
			// Hands the work to the Handler, so the network query and native update run on the
			// main looper and not inside the receiver.
			sendMessage(createNetworkStateMessage());
		}
	}
    
    private Message createNetworkStateMessage() {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putBoolean(NETWORK_STATUS, true);
        m.setData(b);
        return m;
    }

    private native void _initialize();
    private native void _updateNetworkStatus(boolean isConnected, boolean isWifi, boolean isAvailable);
}
