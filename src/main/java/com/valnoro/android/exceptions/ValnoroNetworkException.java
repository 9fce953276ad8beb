package com.valnoro.android.exceptions;

import java.io.IOException;

/**
 * Network error will be thrown whenever there is a communication error. This may be the result of host not found, slow
 * speed or low signal.
 */
public class ValnoroNetworkException extends IOException {

    private static final long serialVersionUID = -2839299755983416558L;

    /**
     * Constructs a ValnoroNetworkException with a fixed detail message. There is no
     * cause associated with this exception; thus the cause is set to null by default.
     */
    public ValnoroNetworkException() {
        // Being an IOException, it is also caught by handlers for IOException; the message is
        // always this fixed text.
        super("A communication error occurred.");
    }
}
