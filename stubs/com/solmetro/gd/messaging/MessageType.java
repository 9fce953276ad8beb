// Stand-in for the container library's MessageType (its real code is not part of this app).
package com.solmetro.gd.messaging;

public class MessageType {
    public static int MSG_UI_ACTIVATION_REQUEST;
}
