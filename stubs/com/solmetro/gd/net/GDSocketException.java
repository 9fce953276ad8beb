// Stand-in for the container platform's socket error.
package com.solmetro.gd.net;

import java.io.IOException;

public class GDSocketException extends IOException {
    public GDSocketException(String message) {
        super(message);
    }
}
