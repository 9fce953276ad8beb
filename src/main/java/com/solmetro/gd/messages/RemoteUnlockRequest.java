/*
 * Bundles three char arrays; toString shows only the class name.
 */
package com.solmetro.gd.messages;

public final class RemoteUnlockRequest
{
    public char[] password;
    public char[] token;
    public char[] nonce;
    
    /**
     * Keeps the caller's arrays themselves, so changes to them appear here.
     */
    public RemoteUnlockRequest(char[] password, char[] token, char[] nonce)
    {
        this.password = password;
        this.token = token;
        this.nonce = nonce;
    }

    @Override
    public final String toString()
    {
        return "RemoteUnlockRequest";
    }
}
