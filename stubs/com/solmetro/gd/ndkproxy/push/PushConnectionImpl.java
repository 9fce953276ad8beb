// Stand-in for the container library's PushConnectionImpl (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.push;

import com.solmetro.gd.push.PushConnectionListener;

public class PushConnectionImpl {
    public Object isConnected() { return null; }
    public void setListener(PushConnectionListener p0) { }
    public void connect() { }
    public void disconnect() { }
    private static final PushConnectionImpl INSTANCE = new PushConnectionImpl();

    public static PushConnectionImpl getInstance() { return INSTANCE; }
}
