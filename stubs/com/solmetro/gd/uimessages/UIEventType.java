// Stand-in for the container library's UIEventType (its real code is not part of this app).
package com.solmetro.gd.uimessages;

public class UIEventType {
    public static int STATUS_UPDATE;
    public static int PASSWORD_CHANGE_RESULT;
}
