/*
 * Holds a server URL and activation code passed to the constructor.
 */
package com.solmetro.gd.messages;

public final class ProvisionMsg
{
    public String serverUrl = null;
    public String activationCode = null;
    /**
     * Not set by the constructor; remains null until assigned.
     */
    public String deviceName = null;
    
    public ProvisionMsg(String url, String code)
    {
        serverUrl = url;
        activationCode = code;
    }

    @Override
    public final String toString()
    {
        return "ProvisionMsg";
    }
}
