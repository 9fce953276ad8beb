/*
 * Groups certificate-request name and email strings; fields start null and toString hides them.
 */
package com.solmetro.gd.messages;

public final class CSRMsg
{
    public String commonName;
    public String organization;
    public String subject;
    public String email;
    
    @Override
    public final String toString()
    {
        return "CSRMsg";
    }
}
