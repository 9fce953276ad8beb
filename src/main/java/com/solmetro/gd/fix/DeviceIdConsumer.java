package com.solmetro.gd.fix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmetro.gd.appcontext.AppContextHolder;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.deviceid.provider.DeviceIdProvider;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Process-wide holder of one service binding and the listener that receives the device id from it.
 */
public final class DeviceIdConsumer {
	
	/**
	 * The DeviceProvider proxy
	 */
	private DeviceIdProvider provider;
	
	/**
	 * The service connection
	 */
	private ServiceConnection connection = null;	
	
	/**
	 * The aidl deviceId
	 */
	private BBDDeviceIDObject deviceId = new BBDDeviceIDObject("", 0);	
	
	/**
	 * The DeviceIdListener set by bind()
	 */
	private DeviceIdListener listener;

	private static DeviceIdConsumer deviceIdConsumer = null;
			
	/**
	 * Lazy singleton; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized DeviceIdConsumer getInstance(){
		
		if(deviceIdConsumer == null) { 
			deviceIdConsumer = new DeviceIdConsumer();
		}
		return deviceIdConsumer;
	}
	private DeviceIdConsumer(){
		
	}
	/**
	 * Creates a connection that reports the device id to the current listener.
	 * @return the new service connection
	 */
	private ServiceConnection createConnection() {
		return new ServiceConnection() {

			/*
			 * (non-Javadoc)
			 *
			 * @see
			 * android.content.ServiceConnection#onServiceConnected(android
			 * .content.ComponentName, android.os.IBinder)
			 */
			@Override
			public final void onServiceConnected(
					final ComponentName name,
					final IBinder serviceBinder) {
				GTLog.log(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected \n");

				// The listener is read when this callback runs, so whoever called bind() last is
				// notified.
				provider = DeviceIdProvider.Stub.asInterface(serviceBinder);
				try {
					// On RemoteException the listener still gets the last id held, which is the
					// field's initial object if no call has succeeded yet. This way it is always
					// notified once per connection.
					deviceId = provider.getDeviceId();
					GTLog.log(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected " +
							"DeviceId :" + deviceId.getDeviceId() + " Status : " + deviceId.getStatus()); 
					listener.onDeviceIdReceived(deviceId);
				} catch (RemoteException e) {
					GTLog.log(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected " +
							"Exception!!! \n"); 
					e.printStackTrace();
					listener.onDeviceIdReceived(deviceId);					
				}
				
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.content.ServiceConnection#onServiceDisconnected(android
			 * .content.ComponentName)
			 */
			@Override
			public final void onServiceDisconnected(final ComponentName name) {
				// Only logs; provider and deviceId keep their last values.
				GTLog.log(16, "GTDeviceID::DeviceIDConsumer::onServiceDisconnected \n");
			}
		};
	}
	
	
	/**
	 * Binds to the DeviceProvider service.
	 * Returns true if bind successful, false otherwise.
	 * 
	 * @param listener
	 * @param packageName
	 * @param className
	 */
	public final boolean bind(DeviceIdListener listener, String packageName, String className) {

		// A missing context throws rather than returning false. It is checked before the
		// arguments.
		if(AppContextHolder.getInstance().getContext() == null) {
			throw new RuntimeException("context not set");
		}
		
		// className is not checked. Rejected input leaves the previous listener and connection
		// untouched.
		if (listener == null || packageName == null || packageName.length() <= 0) {
			return false;
		}
		
		// The listener is replaced before binding, so it stays set even if the bind fails.
		this.listener = listener;

		Intent bindServiceIntent = new Intent();
		bindServiceIntent.setClassName(packageName, className);
		
		// Drops the earlier binding so that only one connection is held at a time.
		if(this.connection != null) {
			AppContextHolder.getInstance().getContext().unbindService(connection);
		}
		
		this.connection = createConnection();				

		GTLog.log(16, "GTDeviceID::DeviceIDConsumer::" +
				"BIND SERVICE to " + packageName + "\n");
		// BIND_AUTO_CREATE starts the service if needed. On failure the connection is unbound and
		// cleared so the next bind() does not unbind it again.
		if(!AppContextHolder.getInstance().getContext().bindService(bindServiceIntent, this.connection, Context.BIND_AUTO_CREATE)){
			GTLog.log(12, "GTDeviceID::DeviceIDConsumer::" +
					"BIND SERVICE to " + packageName + " FAILED \n");
			AppContextHolder.getInstance().getContext().unbindService(this.connection);
			this.connection = null;
			return false;
		}
		else{
			GTLog.log(16, "GTDeviceID::DeviceIDConsumer:: " +
					"BIND SERVICE to " + packageName + " SUCCESS \n");
			return true;
		}		
	}
}
