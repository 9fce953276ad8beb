// Stand-in for the container library's hkk (its real code is not part of this app).
package com.solmetro.gd.kju;

public class hkk {
}
