/*
 * Holds one shared Feature and a one-element array containing that same instance.
 */
package com.google.android.gms.internal.base;

import com.google.android.gms.common.Feature;

public final class zad {
   public static final Feature zaa = new Feature();
   public static final Feature[] zab = new Feature[]{zaa};
}
