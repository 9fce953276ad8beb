package com.valnoro.android.watchdoxapinew;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On an interface method: an equal call made within WebMemCache.LAST_CALL_MAX_TIME is answered from memory.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReturnFromMemCacheFirst {
}
