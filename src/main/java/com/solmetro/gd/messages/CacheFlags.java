/*
 * Holds two immutable cache booleans.
 */
package com.solmetro.gd.messages;

public final class CacheFlags
{
    private boolean cacheEnabled;
    private boolean forceRefresh;
    
    /**
     * Takes forceRefresh before cacheEnabled, the reverse of the field order, so swapped arguments
     * go unnoticed.
     */
    public CacheFlags(boolean forceRefresh, boolean cacheEnabled)
    {
        this.cacheEnabled = cacheEnabled;
        this.forceRefresh = forceRefresh;
    }

    public final boolean getCacheEnabled()
    {
        return cacheEnabled;
    }

    public final boolean getForceRefresh()
    {
        return forceRefresh;
    }
}
