// Stand-in for the container library's aqvd (its real code is not part of this app).
package com.solmetro.gd.utils;

public interface aqvd {
}
