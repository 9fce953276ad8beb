package com.valnoro.android.watchdoxapinew;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On an interface method: the synced cache client returns what the cache holds after the update, not the server's object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReturnCacheResultOnSyncedApiClient {
}
