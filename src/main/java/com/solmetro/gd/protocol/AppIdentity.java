/*
 * Holds an app's identity values and credentials, with only the name changeable after
 * construction, and derives a dotted qualified name from prefix, name and suffix.
 */
package com.solmetro.gd.protocol;

import com.solmetro.gt.icc.Credentials;

public final class AppIdentity {

    private boolean enabled = false;
    private String prefix = null;
    private String name = null;
    private String suffix = null;
    private Credentials credentials = null;
    private String token = null;

    public AppIdentity(boolean enabled, String prefix, String name, String suffix,
                       Credentials credentials, String token) {
        this.enabled = enabled;
        this.prefix = prefix;
        this.name = name;
        this.suffix = suffix;
        this.credentials = credentials;
        this.token = token;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getPrefix() {
        return prefix;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getSuffix() {
        return suffix;
    }

    public final Credentials getCredentials() {
        return credentials;
    }

    public final String getToken() {
        return token;
    }

    /**
     * A non-null suffix wins: prefix "a" and suffix "b" give "a.b". Otherwise a name containing
     * the prefix anywhere is returned as is ("a.app" stays "a.app"), else "a" and "app" give
     * "a.app". With suffix null, a null name or prefix throws NullPointerException.
     */
    public final String getQualifiedName() {
        if (this.suffix != null) {
            return this.prefix + "." + this.suffix;
        }

        if (this.name.indexOf(this.prefix) != -1) {
            return this.name;
        }

        return this.prefix + "." + this.name;
    }
}
