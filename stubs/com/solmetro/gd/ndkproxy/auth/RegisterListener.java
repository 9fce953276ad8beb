// Stand-in for the container library's RegisterListener (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth;

public class RegisterListener {
}
