/*
 * Holds authorization fields, all public and defaulting to null or false; toString omits their
 * values.
 */
package com.solmetro.gd.messages;

public final class AuthorizeMsg
{
    public String userId = null;
    public String authToken = null;
    public boolean autoLogin = false;
    public String deviceId = null;
    public String sessionKey = null;

    @Override
    public final String toString()
    {
        return "AuthorizeMsg";
    }
}
