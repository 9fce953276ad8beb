package com.valnoro.android.watchdoxapinew;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a web client method: server errors whose type is listed are also sent to the handler the
 * caller gave the manager, as "error" in the message data.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HandleError {
	String[] errorTypes();
}
