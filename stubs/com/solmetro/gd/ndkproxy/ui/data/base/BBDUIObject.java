// Stand-in for the container library's BBDUIObject (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.data.base;

import com.solmetro.gd.ndkproxy.ui.BBUIType;

public class BBDUIObject {
    public BBDUIObject getUIData(BBUIType p0) { return null; }
}
