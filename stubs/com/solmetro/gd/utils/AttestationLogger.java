// Stand-in for the container library's AttestationLogger (its real code is not part of this app).
package com.solmetro.gd.utils;

public class AttestationLogger {
    private static final AttestationLogger INSTANCE = new AttestationLogger();

    public static AttestationLogger getInstance() { return INSTANCE; }
}
