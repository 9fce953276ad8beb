/*
 * Holds the custom permission name as a string for use from code.
 */
package com.valnoro.android;

@SuppressWarnings("ALL")
public final class Manifest {
  @SuppressWarnings("unused")
  public static final class permission {
      public static final String VALNORO_API="com.valnoro.android.permission.VALNORO_API";
  }
}
