package com.valnoro.android.storage;

import android.content.Context;

import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.impl.ValnoRoAPIType;

/**
 * A cache backend for API requests. SecureStorageManager returns the first provider whose
 * isRequestSupported accepts the request, so a request claimed by several providers goes to
 * whichever one the map yields first.
 */
public interface SecureStorageProvider {

    /**
     * check if requested type is supported.
     * @param request the request
     * @param <T> type of object subject of request
     * @return true in case request is supported False otherwise.
     */
    public <T> boolean isRequestSupported(Context context, Request<T> request);

    /**
     * check if requested type is supported.
     * @param request ValnoRoAPIType
     * @return true in case request is supported False otherwise.
     */
    public <T> boolean isRequestSupported(Context context, ValnoRoAPIType request);

    /**
     * Saves result for request
     * @param request the original request
     * @param result the result that  need to be saved
     */
    <T> boolean saveResultForRequest(Context context, Request<T> request, Response<T> result);

    /**
     * Get result from cache for request
     * @param request the request
     * @return result for request in case such result is known. null otherwise.
     */
    <T> T getResultForRequest(Context context, Request<T> request);

}
