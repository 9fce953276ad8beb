// Stand-in for the container library's Messages (its real code is not part of this app).
package com.solmetro.gd.messaging;

public class Messages {
    public static int MSG_UI_CANCEL;
}
