// Stand-in for the container library's BBDUIDataStore (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class BBDUIDataStore {
    public static BBDUIObject getInstance() { return null; }
}
