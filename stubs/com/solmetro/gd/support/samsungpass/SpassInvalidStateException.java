// Stand-in for the container library's SpassInvalidStateException (its real code is not part of this app).
package com.solmetro.gd.support.samsungpass;

public class SpassInvalidStateException extends RuntimeException {
    public boolean getType() { return false; }
}
