/*
 * Binds to an Android service through the Context held by AppContextHolder and makes the caller of
 * bind wait until the connection callback fires. bind adds a state listener, pauses 200 ms, calls
 * bindService, registers the given IccListener, then waits on bindLock until onServiceConnected
 * sets the connected flag. The service is unbound when a state update reports state 0 or when the
 * GDIccService component disconnects, and both paths also remove the state listener.
 * AppContextHolder must hold a Context before bind runs.
 */
package com.solmetro.gd.protocol;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solmetro.gd.appcontext.AppContextHolder;
import com.solmetro.gt.icc.IccListener;
import com.solmetro.gt.icc.ListenerRegistry;
import com.solmetro.gt.icc.StateListener;
import com.solmetro.gt.icc.StateNotifier;
import com.solmetro.gt.icc.StateUpdate;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds to the service named by a copy of the given intent and blocks the caller of bind until
 * onServiceConnected has run.
 */
public class ServiceConnector {

    private static final String logTag = "rsm";

    private final Object bindLock = new Object();
    /**
     * Set only by onServiceConnected and never reset, so a later bind on the same instance does
     * not wait.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            GTLog.log(16, logTag, "onServiceConnected " + name);

            // The flag is set and waiters are notified under the lock the wait loop holds, so no
            // wake-up is lost between the flag check and wait().
            synchronized (ServiceConnector.this.bindLock) {
                ServiceConnector.this.connected.set(true);
                ServiceConnector.this.bindLock.notifyAll();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            GTLog.log(13, logTag, "onServiceDisconnected " + name + "\n");

            ServiceConnector.this.unbindIccService(name);
        }
    };

    private final StateListener stateListener = new StateListener() {
        @Override
        public final void onStateUpdate(StateUpdate state) {
            GTLog.log(14, logTag, "onStateUpdate " + state);

            if (state.getState() == 0) {
                GTLog.log(14, logTag, "unbindService");
                AppContextHolder.getInstance().getContext().unbindService(ServiceConnector.this.serviceConnection);
                StateNotifier.getInstance(null).removeListener(ServiceConnector.this.stateListener);
            }
        }
    };

    private final Intent serviceIntent;

    public ServiceConnector(Intent serviceIntent) {
        // A copy is kept, so later changes to the caller's Intent do not change which service is
        // bound.
        this.serviceIntent = new Intent(serviceIntent);
    }

    public final void bind(final IccListener listener) {
        GTLog.log(14, logTag, "bind(): IN\n");

        StateNotifier.getInstance(null).addListener(this.stateListener);
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            GTLog.log(12, logTag, "bind() async failure\n");
        }

        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not already
        // running.
        boolean isBindOk = AppContextHolder.getInstance().getContext().bindService(this.serviceIntent, serviceConnection, 1);
        // The listener is registered whether or not bindService succeeded.
        ListenerRegistry.getInstance().register(listener);
        if (isBindOk) {
            waitForConnection();
        } else {
            GTLog.log(12, logTag, "bind() failure\n");
            StateNotifier.getInstance(null).removeListener(this.stateListener);
        }

        GTLog.log(14, logTag, "bind(): OUT\n");
    }

    private void unbindIccService(ComponentName cName) {
        // Only a disconnect of GDIccService leads to an unbind; other components are only logged.
        if (cName != null && cName.getClassName().equals("com.solmetro.gd.service.GDIccService")) {
            GTLog.log(14, logTag, "onServiceDisconnected unbind IccService\n");

            try {
                AppContextHolder.getInstance().getContext().unbindService(this.serviceConnection);
            } catch (IllegalArgumentException e) {
                GTLog.log(13, logTag, "onServiceDisconnected IccService already unbound\n");
            }
            StateNotifier.getInstance(null).removeListener(this.stateListener);
        }
    }

    private void waitForConnection() {
        GTLog.log(14, logTag, "waitForServiceConnection() IN\n");

        synchronized (this.bindLock) {
            while (!this.connected.get()) {
                try {
                    GTLog.log(14, logTag, "waitForServiceConnection()\n");
                    // The wait has no timeout; the loop rechecks the flag after every wake-up.
                    bindLock.wait();
                } catch (InterruptedException e) {
                    GTLog.log(14, logTag, "waitForServiceConnection() " + e);
                }
            }
        }
        GTLog.log(14, logTag, "waitForServiceConnection() OUT\n");
    }
}
