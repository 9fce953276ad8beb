package com.solmetro.gd.net;

/**
 * Immutable snapshot: every field is final and set once, so a caller must obtain a new instance to
 * see later network changes.
 */
public class GDNetworkInfo {
    private final boolean connected;
    private final boolean available;
    private final boolean pushChannelAvailable;
    private final boolean blocked;
    private final int type;
    private final String typeName;
    
    /**
     * Values are stored as given, with no checks. The flags are independent of each other, so
     * combinations such as connected and blocked are kept unchanged.
     */
    public GDNetworkInfo(boolean connected, boolean available, boolean pushChannelAvailable, boolean blocked, int type, String typeName) {
        this.connected = connected;
        this.available = available;
        this.pushChannelAvailable = pushChannelAvailable;
        this.blocked = blocked;
        this.type = type;
        this.typeName = typeName;
    }

    /**
     * Indicates whether any network connection is active
     * 
     * @return <b>true</b> if currently connected; otherwise, <b>false</b>.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Indicates whether any network connection is available
     * 
     * @return <b>true</b> if currently available; otherwise, <b>false</b>.
     */
    public boolean isAvailable() {
        return available;
    }
    
    /**
     * Indicates whether IP Push Channel is available
     * 
     * @return <b>true</b> if currently available; otherwise, <b>false</b>.
     */
    public boolean isPushChannelAvailable() {
        return pushChannelAvailable;
    }
    
    /**
     * Indicates whether the device is blocked from connecting to server.
     * 
     * @return <b>true</b> if blocked; otherwise, <b>false</b>.
     */
    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Gets the type name of the network, if currently connected.
     * 
     * @return the type name of the network, if currently connected.
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Gets the type of the network.
     * 
     * @return the type of the network.
     */
    public int getType() {
        return type;
    }
}
