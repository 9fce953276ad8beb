/*
 * Base for tasks that hold an account and a ValnoRoAPIManager, with cancel and pause flags that
 * subclasses read while they run.
 */
package com.valnoro.android.watchdoxtask;

import android.accounts.Account;

import com.valnoro.android.executor.ValnoRoAPIManager;

public abstract class BaseValnoRoTask implements ValnoRoTask {

    protected final ValnoRoAPIManager mAPIManager;
    private boolean isCancelled = false;
    private Account mAccount;
    private boolean mPauseState = false;


    public BaseValnoRoTask(ValnoRoAPIManager APIManager, Account account) {
        mAPIManager = APIManager;
        mAccount = account;
    }

    /**
     * Sets the flag first so the running task sees isCancelled as true, then returns whether the
     * API manager cancelled the request in progress.
     */
    @Override
    public boolean cancel() {
        setCancelled(true);
        return mAPIManager.cancelRequestExecution();
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    protected Account getAccount() {
        return mAccount;
    }

    @Override
    public void pause() {
        mPauseState = true;
    }

    @Override
    public boolean isPaused() {
        return mPauseState;
    }

    @Override
    public void setPause(boolean pauseState) {
        mPauseState = pauseState;
    }

    /**
     * Defaults: there is no entity key, and isRelatedTo reports no relation for every key pair.
     */
    @Override
    public String getEntityKey() {
        return null;
    }

    @Override
    public boolean isRelatedTo(String entityKey, String taskKey) {
        return false;
    }
}
