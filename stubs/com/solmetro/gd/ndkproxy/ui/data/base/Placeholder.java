// Stand-in for the container library's Placeholder: a container screen object with no view of its own.
package com.solmetro.gd.ndkproxy.ui.data.base;

import com.solmetro.gd.ndkproxy.ui.BBUIType;

public class Placeholder extends BBDUIObject {
    public Placeholder(BBUIType type, long eventHandle) {
        super(type, eventHandle);
    }
}
