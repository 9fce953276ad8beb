/*
 * Answers a request from the secure storage provider chosen for that request, and stores
 * successful responses there for later lookups. A cache miss returns null rather than a failure
 * code.
 */
package com.valnoro.android.executor;

import android.content.Context;

import com.valnoro.android.common.ResultCode;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.storage.SecureStorageProvider;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;

class DiskCacheExecutor extends BaseExecutor {

    private final SecureStorageManager mStorageManager = new SecureStorageManager();

    public DiskCacheExecutor() {
    }

    @Override
    public <T> Response<T> execute(Context context, Request<T> request, String serverUrl, String authToken) {
        setExecutorStatus(ExecutorStatus.EXECUTING);
        Response<T> response = null;
        // The provider can be null when no storage matches the request; the result then stays null
        // and counts as a miss.
        SecureStorageProvider cacheProvider = mStorageManager.getStorageForRequest(context, request);
        Object result = null;
        if (cacheProvider != null) {
            result = cacheProvider.getResultForRequest(context, request);
        }
        if (result != null) {
            response = Response.createResponseWithResultCode(request, ResultCode.SUCCESS);
            // Unchecked cast; it relies on the provider having stored a value of the request's
            // type.
            response.setResult((T) result);
            setExecutorStatus(ExecutorStatus.COMPLETED);
        } else {
            // A null response makes ValnoRoAPIManager go on to the next executor type; the status
            // stays EXECUTING.
            response = null;
        }
        // Cancellation is checked after the lookup and overrides even a cache hit with a CANCELLED
        // response.
        if (isCancelled()) {
            response = Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
        }
        return response;
    }

    @Override
    public <T> boolean cacheResponse(Context context, Request<T> request, Response<T> response) {
        SecureStorageProvider cacheProvider = mStorageManager.getStorageForRequest(context, request);
        // Short-circuit order means saving is attempted only when a provider exists and the
        // response is a SUCCESS; the result of the save becomes the return value.
        return cacheProvider != null && response != null && response.getResultCode() == ResultCode.SUCCESS
                && cacheProvider.saveResultForRequest(context, request, response);

    }

}
