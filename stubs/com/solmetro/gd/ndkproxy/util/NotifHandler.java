// Stand-in for the container library's NotifHandler (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.util;

public class NotifHandler {
}
