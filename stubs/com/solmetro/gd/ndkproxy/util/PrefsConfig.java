// Stand-in for the container library's PrefsConfig (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.util;

public class PrefsConfig {
}
