package com.solmetro.gd;

/**
 * Provides information used in the delegated authorization process of non-GD applications.
 * <ul>
 *    <li><strong>name</strong><br/>
 *    The name associated with this delegate info object supplied by the GD SDK.</li>
 *    <li><strong>applicationId</strong><br/>
 *    The identifier for the application that requested authorization of the non-GD application associated with this delegate info object.</li>
 *    <li><strong>address</strong><br/>
 *    For internal use by the GD SDK.</li>
 *    <li><strong>delegated</strong><br/>
 *    Indicates whether the GD SDK supports delegated authorization of this non-GD application.</li>
 * </ul>
 *
 */
public class GDAuthDelegateInfo {

    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is built. Nulls are stored as given.
     */
    private final String address;
    private final String name;
    private final String applicationId;
    private final boolean delegated;

    /**
     * Argument order (name, applicationId, address) differs from field order. All three are
     * Strings, so swapping them still compiles.
     */
    public GDAuthDelegateInfo(String name, String applicationId, String address, boolean delegated) {
        this.name = name;
        this.applicationId = applicationId;
        this.address = address;
        this.delegated = delegated;
    }

    /**
     * For internal use by the GD SDK.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Retrieves the identifier of the application to which the request to access the non-GD application for which this object contains delegate information was sent.
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Retrieves the name associated with this delegate info object supplied by the GD SDK.
     */
    public String getName() {
        return name;
    }

    /**
     * Indicates whether the GD SDK supports delegated authorization of this non-GD application.
     */
    public boolean isAuthenticationDelegated() {
        return delegated;
    }
}
