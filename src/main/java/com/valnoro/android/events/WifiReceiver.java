/*
 * Tracks whether Wi-Fi is connected and whether the OS restricts background data, and tells
 * registered listeners when either changes. Both states live in static fields shared by every
 * receiver and by the static query methods, while each instance keeps its own listener list.
 * onReceive recomputes both states and notifies all listeners only on a change. A new listener is
 * sent the current state at once if the Wi-Fi state is already known.
 */
package com.valnoro.android.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
	static private Boolean mIsWifiConnected;
	static private Boolean mOsSettingsRestrictBackgroundStatus;

	protected List<WifiStateReceiverListener> listeners;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the network info carried by the broadcast if present, otherwise asks the system for
		// the Wi-Fi network directly.
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (networkInfo == null) {
	        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
		Boolean isWifiConnected = networkInfo != null && networkInfo.isConnected() ? Boolean.TRUE : Boolean.FALSE;
		// The old restriction value is kept before refreshing so that a change in it also triggers
		// a notification. The != checks compare references, which matches values here because only
		// Boolean.TRUE, Boolean.FALSE or null are stored, and a still-null field differs from any
		// computed value.
		Boolean isRestrictBackgroundStatusToNotify = mOsSettingsRestrictBackgroundStatus;
		updateRestrictBackgroundStatus(context);
		if (isWifiConnected != mIsWifiConnected || isRestrictBackgroundStatusToNotify != mOsSettingsRestrictBackgroundStatus) {
			mIsWifiConnected = isWifiConnected;
			notifyStateToAll();
		}
	}

	static public boolean IsWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Also overwrites the shared Wi-Fi state, which the next onReceive compares against.
		mIsWifiConnected= mWifi != null && mWifi.isConnected() ? Boolean.TRUE : Boolean.FALSE;
		return Boolean.TRUE == mIsWifiConnected;
	}
	
	static public boolean IsOsSettingsRestrictBackgroundStatus(Context context) {
		if (mOsSettingsRestrictBackgroundStatus == null)
			updateRestrictBackgroundStatus(context);
		return Boolean.TRUE == mOsSettingsRestrictBackgroundStatus;
	}

	static private void updateRestrictBackgroundStatus(Context context) {
		// Background restriction status exists only from Android N, so older versions always
		// report no restriction.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			mOsSettingsRestrictBackgroundStatus = Boolean.FALSE;
		} else {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mOsSettingsRestrictBackgroundStatus = connManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	// Listener stuff
	
	private void notifyStateToAll()
    {
		if(null != listeners)
		{
		        for(WifiStateReceiverListener listener : listeners)
		        { 
		                notifyState(listener);
		        }
		}
    }

	private void notifyState(WifiStateReceiverListener listener)
    {
		// Nothing is sent until the Wi-Fi state has been computed at least once.
		if (null == mIsWifiConnected || null == listener) return;
		listener.WifiStateChanged(mIsWifiConnected, mOsSettingsRestrictBackgroundStatus);
    }
	
	public void addListener(WifiStateReceiverListener listener) {
        if(null == listeners)
        {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
        notifyState(listener); // init the listener immediately with current value
	}

	public void removeListener(WifiStateReceiverListener listener) {
		listeners.remove(listener);
	}

	public interface WifiStateReceiverListener {
		public void WifiStateChanged(boolean wifiConnected, boolean osSettingRestrictBackground);
	}
}
