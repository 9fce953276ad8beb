// Stand-in for the container library's ProgressBaseUI: a progress screen object (activation or migration).
package com.solmetro.gd.ndkproxy.ui.data.base;

import com.solmetro.gd.ndkproxy.ui.BBUIType;

public abstract class ProgressBaseUI extends BBDUIObject {
    protected ProgressBaseUI(BBUIType type, long eventHandle) {
        super(type, eventHandle);
    }

    public abstract boolean isMigrationFlow();
}
