/*
 * Carries activation input in public mutable fields; toString yields only the class name, not
 * field values.
 */
package com.solmetro.gd.messages;

public final class ActivationMsg
{
    public String activationCode = null;
    public String deviceName = null;
    /**
     * Stays null unless set after construction.
     */
    public String _delegateAppId = null;
    public String _nonce = null;
    
    public ActivationMsg(String activationCode, String deviceName)
    {
        this.activationCode = activationCode;
        this.deviceName = deviceName;
    }

    @Override
    public final String toString()
    {
        return "ActivationMsg";
    }
}
