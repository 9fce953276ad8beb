// Stand-in for the container library's PushConnectionImpl: the container's push connection. The platform's push
// service is not rebuilt (see push.PushChannel), so the connection never opens.
package com.solmetro.gd.ndkproxy.push;

import com.solmetro.gd.push.PushConnectionListener;

public final class PushConnectionImpl {
    private static final PushConnectionImpl INSTANCE = new PushConnectionImpl();
    private PushConnectionListener listener;

    public static PushConnectionImpl getInstance() {
        return INSTANCE;
    }

    public void setListener(PushConnectionListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return false;
    }

    public void connect() {
    }

    public void disconnect() {
        if (listener != null) {
            listener.onStatus(0);
        }
    }
}
