package com.valnoro.android.executor;

import android.content.Context;

import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;

/**
 * ValnoRoAPIManager creates a fresh instance for each executor type on every request, so status
 * runs NOT_STARTED, EXECUTING, then COMPLETED or CANCELLED once.
 */
public interface Executor {


    enum ExecutorStatus {

        NOT_STARTED, EXECUTING, FAILED, COMPLETED, CANCELLED
    }

    /**
     * This method synchronously executes a request,
     *
     * @param context   context
     * @param request   A {@link com.valnoro.android.watchdoxapi.impl.Request }
     * @param serverUrl server url
     * @param authToken auth token
     * @return A {@link com.valnoro.android.watchdoxapi.impl.Response}@see Response
     */
    <T> Response<T> execute(Context context, Request<T> request, String serverUrl, String authToken);

    /**
     * Cancels the execution.
     *
     * @return true if the execution was cancelled, false otherwise
     */
    boolean cancel();

    /**
     * @return true: cancelled, false otherwise
     */
    boolean isCancelled();

    /**
     * This method synchronously caches a request,
     *
     * @param context  context
     * @param request  The {@link com.valnoro.android.watchdoxapi.impl.Request }
     * @param response The {@link com.valnoro.android.watchdoxapi.impl.Response }
     * @return true if the response was cached successfully
     */
    <T> boolean cacheResponse(Context context, Request<T> request, Response<T> response);

    /**
     * @return the executor status
     */
    ExecutorStatus getStatus();
}
