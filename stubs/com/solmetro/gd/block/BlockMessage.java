// Stand-in for the container library's BlockMessage (its real code is not part of this app).
package com.solmetro.gd.block;

public class BlockMessage {
    public static Object create(int p0, String p1, boolean p2) { return null; }
}
