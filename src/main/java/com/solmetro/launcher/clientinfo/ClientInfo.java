/*
 * Declares what a client reports about itself: a platform name, a version string and an auth
 * token, all as strings.
 */
package com.solmetro.launcher.clientinfo;

public interface ClientInfo {
    public String getPlatform();
    public String getVersion();
    public String getToken();
}
