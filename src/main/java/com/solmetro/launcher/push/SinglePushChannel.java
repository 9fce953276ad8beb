/*
 * Wraps a GD PushChannel for one action and turns its broadcast events into PushListener calls and
 * pending tasks. Open stores the token and then notifies the listener, and Message notifies it.
 * Close queues a reconnect, Error disconnects and queues a reconnect, and PingFail only
 * disconnects. Nothing in this class runs the pending tasks; the owner does that through
 * getPendingTasks.
 */
package com.solmetro.launcher.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.net.GDConnectivityManager;
import com.solmetro.gd.push.PushChannel;
import com.solmetro.gd.push.PushChannelState;
import com.solmetro.launcher.util.LauncherLog;

import java.util.HashMap;

public class SinglePushChannel {

    enum PendingTask {
        CONNECT, REGISTER_TOKEN
    }
    /**
     * Static, so all instances share it. Keyed by task kind, so queueing the same kind again still
     * leaves one entry.
     */
    private static HashMap<PendingTask,Runnable> pendingTasks = new HashMap<>();
    private PushChannel channel;

    private String token;
    private String logTag;

    private PushListener listener;
    private BroadcastReceiver receiver;

    /**
     * Reused as the queued CONNECT value, so running it just calls connect again.
     */
    final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public SinglePushChannel(String action, PushListener listener) {
        super();
        this.logTag = "Push Channel(" + action + ")";
        LauncherLog.infoTagged(this, logTag, " SinglePushChannel");
        this.listener = listener;
        this.channel = new PushChannel(action);
        IntentFilter filter = this.channel.prepareIntentFilter();

        // create receiver for push channel related event notification from GD
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Event types not covered by a case leave state unchanged.
                PushChannel.EventType eventType = PushChannel.getEventType(intent);

                switch (eventType) {
                    case Open: {
                        LauncherLog.infoTagged(this, logTag, " channel open");
                        // store token
                        token = PushChannel.getToken(intent);
                        // notify listener
                        listener.onChannelOpen();
                        break;
                    }

                    case Message: {
                        LauncherLog.infoTagged(this, logTag, " channel message received");
                        listener.onMessage();
                        break;
                    }

                    case Close: {
                        LauncherLog.infoTagged(this, logTag, " channel close");
                        pendingTasks.put(PendingTask.CONNECT,reconnectTask);
                        break;
                    }

                    case PingFail: {
                        int failCode = PushChannel.getPingFailCode(intent, -1);
                        LauncherLog.debugTagged(this, logTag, " channel ping fail " + failCode );
                        disconnect();
                        break;
                    }

                    case Error: {
                        int errorCode = PushChannel.getErrorCode(intent, -1);
                        LauncherLog.debugTagged(this, logTag, " channel error " + errorCode);
                        disconnect();
                        pendingTasks.put(PendingTask.CONNECT,reconnectTask);
                        break;
                    }
                }
            }
        };

        // register receiver for the events
        GDAndroid.getInstance().registerReceiver(this.receiver, filter);

    }

    /**
     * Get the push token.
     *
     * @return the token string.
     */

    public String getToken() {
        // Null until the first Open event arrives.
        return token;
    }

    /**
     * Make connection.
     */

    public void connect() {
        // Connecting does nothing if the channel is already Open. When push is unavailable, a
        // reconnect is queued 5 ms later through a Handler, which needs a thread that has a
        // Looper.
        if (GDConnectivityManager.getActiveNetworkInfo().isPushChannelAvailable()){
            if (channel.getState() != PushChannelState.Open) {
                LauncherLog.infoTagged(this, logTag, " channel connect issued");
                channel.connect();
            }
        } else {
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            pendingTasks.put(PendingTask.CONNECT,reconnectTask);
                        }
                    }, 5);
        }
    }

    /**
     * Disconnection.
     */

    public void disconnect() {
        // Only calls disconnect on the channel; the broadcast receiver stays registered.
        if (channel != null) {
            LauncherLog.infoTagged(this,logTag,"Disconnecting Pushchannel & unregister event listener..");
            channel.disconnect();
        }
    }

    public final HashMap<PendingTask, Runnable> getPendingTasks() {
        return pendingTasks;
    }
}
