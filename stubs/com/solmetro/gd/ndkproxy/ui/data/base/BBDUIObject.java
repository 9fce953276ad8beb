// Stand-in for the container library's BBDUIObject: a container screen object bound to its native event handle;
// it registers itself in BBDUIDataStore under its type.
package com.solmetro.gd.ndkproxy.ui.data.base;

import com.solmetro.gd.ndkproxy.ui.BBDUIDataStore;
import com.solmetro.gd.ndkproxy.ui.BBUIType;

public class BBDUIObject {
    private final BBUIType type;
    private final long eventHandle;

    protected BBDUIObject(BBUIType type, long eventHandle) {
        this.type = type;
        this.eventHandle = eventHandle;
        BBDUIDataStore.getInstance().putUIData(this);
    }

    public final BBUIType getType() {
        return type;
    }

    public final long getEventHandle() {
        return eventHandle;
    }
}
