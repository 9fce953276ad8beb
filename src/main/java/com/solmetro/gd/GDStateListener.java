package com.solmetro.gd;

import java.util.Map;

/**
 * An interface intended for GD internal use.
 *
 * The GD application implements the methods in this interface to be informed of state changes for the GD SDK.
 *
 * The GD SDK passes a map of Java object values to the methods in this interface. To get the corresponding String values,
 * use the GDAppDetails.* enums as keys.
 */
public interface GDStateListener {

    /**
     * onAuthorized is the only method here without its own doc. All seven methods are abstract, so
     * an implementer must define each one, even as a no-op. The update maps carry only changed
     * entries, so replacing a stored map with one drops unchanged keys. Merge them instead.
     */
    void onAuthorized();

    /**
     * This indicates that the GD application is locked.
     */
    void onLocked();

    /**
     * This indicates one or more of the GD application's configuration key/values have been updated.
     *
     * This method only passes the updated keys/values.
     *
     * @param updatedConfigMap
     *              A java.util.Map object that includes the updated configuration data, using the
     *              GDAppDetails configuration keys.
     */
    void onUpdateConfig(Map<String, Object> updatedConfigMap);

    /**
     * This indicates the GD Control application has updated the GD application's entitlements on the device.
     */
    void onUpdateEntitlements();

    /**
     * This indicates the GD Control application has updated policy settings that apply to the GD application.
     *
     * This method only passes the updated keys/values.
     *
     * @param updatedPolicyMap
     *              A java.util.Map object that includes the updated policy data, using the
     *              GDAppDetails configuration keys.
     */
    void onUpdatePolicy(Map<String, Object> updatedPolicyMap);

    /**
     * This indicates the availability of one or more GD application service records.
     *
     * The GD Control application has entitled this GD application to use these services.
     */
    void onUpdateServices();

    /**
     * This indicates the GD application has been wiped.
     */
    void onWiped();
}
