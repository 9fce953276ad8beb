// Stand-in for the container library's NotifHandler: base of the MTD agent proxy; its native peer (the MTD agent)
// is not part of this app, so starting it does nothing.
package com.solmetro.gd.ndkproxy.util;

public class NotifHandler {
    protected void init() {
    }
}
