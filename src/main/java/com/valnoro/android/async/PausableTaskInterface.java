/*
 * Contract for a startable task that can also be paused, resumed and cancelled, reporting
 * AsyncTask status and holding an open-with flag.
 */
package com.valnoro.android.async;

import android.os.AsyncTask;

public interface PausableTaskInterface {

    abstract boolean cancel(boolean mayInterruptIfRunning);

    abstract void pause();

    abstract void resume();

    abstract AsyncTask.Status getStatus();

    boolean getOpenWith();

    void setOpenWith(boolean openWith);

    AsyncTask execute(Void... v);
}
