/*
 * Contract for a background task that runs with a context and notification, can be paused or
 * cancelled, is identified by a task key, and can save and restore its state as a list of strings.
 */
package com.valnoro.android.watchdoxtask;

import android.app.Notification;
import android.content.Context;

import com.valnoro.android.common.ResultCode;

import java.util.List;

public interface ValnoRoTask {

    ResultCode execute(Context context, Notification notification);

    boolean isPaused();

    void pause();

    void setPause(boolean state);

    boolean cancel();
    String getEntityKey();
    String getTaskKey();
    boolean isRelatedTo(String fileEntityKey, String objectKey);

    void init(Context context, List<String> taskState, String taskKey);

    public List<String> getTaskStateForStorage();

    public String getNotificationTitle(Context context);

    public String getNotificationLabel(Context context);
}
