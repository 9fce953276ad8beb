// Stand-in for the container library's Application (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.data;

public interface Application {
}
