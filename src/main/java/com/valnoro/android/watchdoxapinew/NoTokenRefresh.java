package com.valnoro.android.watchdoxapinew;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a web client method: an expired token is passed to the caller instead of being refreshed and the call retried.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NoTokenRefresh {
}
