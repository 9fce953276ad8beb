// Stand-in for the container library's AttestationLogger: the logger handed to the attestation library; its
// records go to the process's root logger.
package com.solmetro.gd.utils;

import java.util.logging.Logger;

public class AttestationLogger extends Logger {
    private static final AttestationLogger INSTANCE = new AttestationLogger();

    private AttestationLogger() {
        super("Attestation", null);
        setParent(Logger.getLogger(""));
    }

    public static AttestationLogger getInstance() { return INSTANCE; }
}
