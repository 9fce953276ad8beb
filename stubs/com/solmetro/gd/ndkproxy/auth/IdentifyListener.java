// Stand-in for the container library's IdentifyListener (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth;

public interface IdentifyListener {
}
