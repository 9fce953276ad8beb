// Stand-in for the container library's BBDIDGenerator (its real code is not part of this app).
package com.solmetro.gd.bbdid;

public class BBDIDGenerator {
    public static boolean isWaitRequired() { return false; }
    public BBDIDGenerator getInstance() { return null; }
    public Object generateId() { return null; }
}
