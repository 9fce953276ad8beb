// Stand-in for the container library's Callback (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth.authenticator;

public interface Callback {
}
