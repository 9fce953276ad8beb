/*
 * Integer codes for container kinds, with zero meaning no container.
 */
package com.solmetro.gd.ndkproxy.file;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the annotation is checked at compile time only and is absent at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ContainerType {
    int NO_CONTAINER = 0;
    int MGMT_CONTAINER = 1;
    int APP_CONTAINER = 2;
    int CACHE_CONTAINER = 3;
    int PLATFORM_MGMT_CONTAINER = 4;
}
