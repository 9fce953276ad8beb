// Stand-in for the container library's BBDIDGenerator: makes a new random device id.
package com.solmetro.gd.bbdid;

import java.util.UUID;

public final class BBDIDGenerator {
    /** Whether another container app must be asked for its id first; none can be reached here. */
    public static boolean isWaitRequired() {
        return false;
    }

    public BBDIDGenerator getInstance() {
        return this;
    }

    public String generateId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
