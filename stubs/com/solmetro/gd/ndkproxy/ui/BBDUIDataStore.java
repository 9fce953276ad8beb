// Stand-in for the container library's BBDUIDataStore (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

import com.solmetro.gd.ndkproxy.ui.data.base.BBDUIObject;

public class BBDUIDataStore {
    private static final BBDUIDataStore INSTANCE = new BBDUIDataStore();

    public static BBDUIDataStore getInstance() { return INSTANCE; }
}
