/*
 * Callback interface that receives GDInternalAppEvent objects through onGDInternalEvent.
 */
package com.solmetro.gd;

public interface GDInternalAppEventListener {
    public void onGDInternalEvent(GDInternalAppEvent event);
}
