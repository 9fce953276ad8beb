// Stand-in for the container library's UiEvent (its real code is not part of this app).
package com.solmetro.gt.icc;

public class UiEvent {
    public static int V2_3;
}
