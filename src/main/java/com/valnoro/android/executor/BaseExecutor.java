/*
 * Holds the lifecycle status shared by executors; subclasses move it forward through
 * setExecutorStatus. Cancelling works only from NOT_STARTED or EXECUTING, and isCancelled just
 * reads the stored status.
 */
package com.valnoro.android.executor;

abstract class BaseExecutor implements Executor {

    private ExecutorStatus mExecutorStatus = ExecutorStatus.NOT_STARTED;

    protected void setExecutorStatus(ExecutorStatus status) {
        mExecutorStatus = status;
    }

    @Override
    public boolean isCancelled() {
        return (mExecutorStatus == ExecutorStatus.CANCELLED);
    }

    @Override
    public boolean cancel() {
        // When the status is COMPLETED, FAILED or already CANCELLED, it stays unchanged and false
        // is returned.
        if ((getStatus() == ExecutorStatus.EXECUTING) || (getStatus() == ExecutorStatus.NOT_STARTED)) {
            setExecutorStatus(ExecutorStatus.CANCELLED);
            return true;
        }
        return false;
    }

    @Override
    public ExecutorStatus getStatus() {
        return mExecutorStatus;
    }


}
