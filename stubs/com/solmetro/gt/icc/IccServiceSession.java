// Stand-in for the container library's IccServiceSession (its real code is not part of this app).
package com.solmetro.gt.icc;

public class IccServiceSession {
    public void sendMessage(String p0) { }
}
