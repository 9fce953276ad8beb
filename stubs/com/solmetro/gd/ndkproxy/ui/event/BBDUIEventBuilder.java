// Stand-in for the container library's BBDUIEventBuilder (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.event;

public class BBDUIEventBuilder {
    public void build() { }
}
