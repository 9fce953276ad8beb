/*
 * Keeps the set of API types a storage provider can answer and checks requests against it.
 * Subclasses fill the set once, from the constructor, and after that the set is only read.
 */
package com.valnoro.android.storage;

import android.content.Context;

import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.ValnoRoAPIType;

import java.util.HashSet;

/**
 * A storage provider that serves the API types it lists in populateSupportedAPITypes.
 */
abstract class BaseStorageProvider implements SecureStorageProvider {

    private final HashSet<ValnoRoAPIType> mSupportedTypes = new HashSet<>();

    BaseStorageProvider() {
        // This runs before any subclass field initializer or constructor body, so implementations
        // should only add to the given set and not rely on their own fields.
        populateSupportedAPITypes(mSupportedTypes);
    }

    public abstract void populateSupportedAPITypes(HashSet<ValnoRoAPIType> requestTypeSet);

    @Override
    public <T> boolean isRequestSupported(Context context, Request<T> request) {
        // A null request is unsupported. Otherwise only the request's API type matters, and the
        // context is not used.
        return request != null && isRequestSupported(context, request.getAPIType());
    }

    @Override
    public <T> boolean isRequestSupported(Context context, ValnoRoAPIType type) {
        return mSupportedTypes.contains(type);
    }
}
