// Stand-in for the container library's UiMessage (its real code is not part of this app).
package com.solmetro.gd.messages;

public class UiMessage {
    public static int MSG_UI_CANCEL;
    public static int MSG_BIOMETRY_TYPE_NOT_ALLOWED;
}
