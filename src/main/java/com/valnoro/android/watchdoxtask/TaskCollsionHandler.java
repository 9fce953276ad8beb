package com.valnoro.android.watchdoxtask;

import android.os.Binder;

import java.util.HashMap;

/**
 * Singleton that runs tasks with the same key one at a time. Each running key maps to a monitor
 * object that later tasks with that key wait on.
 */
public class TaskCollsionHandler {

	private static final TaskCollsionHandler mTaskCollisonHandler = new TaskCollsionHandler();
	private final HashMap<String, Object> mObjectMonitorHash = new HashMap<String, Object>();

	public static TaskCollsionHandler getInstance() {
		return mTaskCollisonHandler;
	}

	/**
	 * Wakes every waiter and forgets all keys.
	 */
	public void reset(){
		synchronized (this) {
			for(Object monitorObject:mObjectMonitorHash.values()){
				synchronized (monitorObject) {
					monitorObject.notifyAll();
				}
			}
			mObjectMonitorHash.clear();
		}
	}

	public void waitForCollidingTaskCompletion(ValnoRoTask task){
		if(mObjectMonitorHash.containsKey(task.getTaskKey())){
			Object monitorObject = mObjectMonitorHash.get(task.getTaskKey());
			try {
				synchronized (monitorObject) {
					// Woken by taskCompleted, cancelTask or reset, after which this task claims a
					// fresh monitor for the key. An interrupted wait claims nothing.
					monitorObject.wait();
				}
				synchronized (this) {
					mObjectMonitorHash.put(task.getTaskKey(), new Binder());
				}
			} catch (InterruptedException e) {
			}
		}else{
			synchronized (this) {
				mObjectMonitorHash.put(task.getTaskKey(), new Binder());
			}
		}
	}

	/**
	 * Wakes the waiters but keeps the key's entry.
	 */
	public synchronized void cancelTask(ValnoRoTask task) {
		Object monitorObject = mObjectMonitorHash.get(task.getTaskKey());
		if (monitorObject == null) {
			return;
		}
		synchronized (monitorObject) {
			monitorObject.notifyAll();
		}
	}

	public synchronized void taskCompleted(ValnoRoTask task) {
		if (mObjectMonitorHash.containsKey(task.getTaskKey())) {
			Object monitorObject = mObjectMonitorHash.remove(task.getTaskKey());
			synchronized (monitorObject) {
				monitorObject.notifyAll();
			}
		}
	}

	public boolean isTaskExecuting(String taskKey) {
		return mObjectMonitorHash.containsKey(taskKey);
	}
}
