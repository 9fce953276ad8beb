/*
 * Owns the push channel for the app store action and registers the channel token with
 * WebAppsManager every time the channel opens. Any incoming message only resets the stored web
 * apps last request time to 0. ensureInitialized must run before getInstance returns non-null.
 * Token registrations that fail with a server error are queued as pending tasks, and
 * dispatchPendingTasks later runs at most one queued task before clearing them all.
 */
package com.solmetro.launcher.push;

import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;
import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.webapps.WebAppsManager;

public class PushRegistrar implements PushListener {

    /**
     * Kept as a field so its callback can queue this same runnable again. Each run reads the token
     * current at that moment.
     */
    final Runnable registerTokenTask = new Runnable() {
        ResponseCallback tokenCallback = new ResponseCallback() {
            @Override
            public void onResponse(Response2 response, Request2 request) {
                if (response.isSuccessful()){
                    LauncherLog.infoTagged(this,"Push Channel","GNP Token successfully registered.");
                } else {
                    // Only HTTP 500 and above is queued for a retry. Other failures, such as 4xx,
                    // are logged and dropped.
                    if (response.getHttpStatus()>= 500){
                        LauncherLog.infoTagged(this,"Push Channel","GNP Registration failed due to server side error " + response.getHttpStatus() + ". Moving registration to pending tasks.");
                        pushChannel.getPendingTasks().put(SinglePushChannel.PendingTask.REGISTER_TOKEN,registerTokenTask);
                    } else{
                        LauncherLog.infoTagged(this,"Push Channel","GNP Token registration failed. HTTP Status " + response.getHttpStatus());
                    }
                }
            }
        };

        @Override
        public void run() {
            WebAppsManager.getInstance().registerGnpToken(pushChannel.getToken(),tokenCallback);
        }
    };
    private SinglePushChannel pushChannel;
    private static PushRegistrar instance;

    public PushRegistrar() {
        super();
        this.pushChannel = new SinglePushChannel("com.garrobex.launcher.pushchannel.uemappstore", this);
    }

    public static PushRegistrar getInstance() {
        return instance;
    }

    /**
     * Creating the instance builds the channel, which registers its broadcast receiver, and then
     * issues the first connect.
     */
    public static void ensureInitialized() {
        if (instance == null) {
            instance = new PushRegistrar();
            instance.startChannel();
        }
    }

    private void runPendingTask(SinglePushChannel.PendingTask task){
        Runnable retryTask = pushChannel.getPendingTasks().get(task);
        if(retryTask != null){
            retryTask.run();
        }
    }

    /**
     * A reconnect takes priority. If both CONNECT and REGISTER_TOKEN are queued, only the
     * reconnect runs and the registration entry is dropped; the next Open event registers the
     * token again anyway.
     */
    public void dispatchPendingTasks(){
        SinglePushChannel.PendingTask toRun;
        if (pushChannel.getPendingTasks().containsKey(SinglePushChannel.PendingTask.CONNECT)){
            // If connection should be re-established, then we don't need to do anything else.
            toRun = SinglePushChannel.PendingTask.CONNECT;
            runPendingTask(toRun);
        } else if(pushChannel.getPendingTasks().containsKey(SinglePushChannel.PendingTask.REGISTER_TOKEN)){
            toRun = SinglePushChannel.PendingTask.REGISTER_TOKEN;
            runPendingTask(toRun);
        }
        // Clearing after the run removes the skipped task too. Entries added later, such as the
        // delayed put from connect, are kept.
        pushChannel.getPendingTasks().clear();
    }

    @Override
    public void onChannelOpen() {
        registerTokenTask.run();
    }

    @Override
    public void onMessage() {
        // The message content is not read; a message only resets this timestamp.
        LauncherPrefs.setWebAppsLastReqTime(Long.valueOf(0));
    }

    public void startChannel() {
        pushChannel.connect();
    }
}
