// Stand-in for the container library's DialogType (its real code is not part of this app).
package com.solmetro.gd.uimessaging;

public class DialogType {
    public static int ERROR;
}
