// Stand-in for the container library's IccClient (its real code is not part of this app).
package com.solmetro.gt.icc;

public class IccClient {
    public void sendMessage(String p0) { }
}
