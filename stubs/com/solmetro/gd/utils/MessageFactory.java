// Stand-in for the container library's MessageFactory (its real code is not part of this app).
package com.solmetro.gd.utils;

public class MessageFactory {
    public static boolean createMessage(int p0) { return false; }
}
