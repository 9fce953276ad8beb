// Stand-in for the container library's DialogType (its real code is not part of this app).
package com.solmetro.gd.messaging;

public class DialogType {
    public static int BIOMETRY_RESET;
    public static int BIOMETRY_EXPIRED;
    public static int UNLOCK_ERROR;
    public static int ACTIVATION_ERROR;
}
