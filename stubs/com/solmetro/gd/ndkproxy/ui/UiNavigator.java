// Stand-in for the container library's UiNavigator (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class UiNavigator {
    public static void reset() { }
    public static void finish() { }
}
