// Stand-in for the container library's MessageTarget (its real code is not part of this app).
package com.solmetro.gd.messaging;

public class MessageTarget {
    public static int ACTIVATION;
    public static int CURRENT;
}
