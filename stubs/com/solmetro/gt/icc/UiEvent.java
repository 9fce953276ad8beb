// Stand-in for the container library's UiEvent: ICC protocol versions that carry UI events.
package com.solmetro.gt.icc;

public final class UiEvent {
    public static final String V2_3 = "2.3";
}
