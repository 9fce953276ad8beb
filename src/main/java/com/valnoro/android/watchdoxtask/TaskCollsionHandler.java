package com.valnoro.android.watchdoxtask;

import android.os.Binder;

import java.util.HashMap;

/**
 * Singleton that runs tasks with the same key one at a time. Each running key maps to a monitor
 * object, and later tasks with that key wait until the key is released.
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
			notifyAll();
		}
	}

	public void waitForCollidingTaskCompletion(ValnoRoTask task){
		synchronized (this) {
			try {
				while (mObjectMonitorHash.containsKey(task.getTaskKey())) {
					// Woken by taskCompleted, cancelTask or reset; this task claims a fresh
					// monitor once no task holds the key. An interrupted wait claims nothing.
					wait();
				}
				mObjectMonitorHash.put(task.getTaskKey(), new Binder());
			} catch (InterruptedException e) {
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
		notifyAll();
	}

	public synchronized void taskCompleted(ValnoRoTask task) {
		if (mObjectMonitorHash.containsKey(task.getTaskKey())) {
			Object monitorObject = mObjectMonitorHash.remove(task.getTaskKey());
			synchronized (monitorObject) {
				monitorObject.notifyAll();
			}
		}
		notifyAll();
	}

	public boolean isTaskExecuting(String taskKey) {
		return mObjectMonitorHash.containsKey(taskKey);
	}
}
