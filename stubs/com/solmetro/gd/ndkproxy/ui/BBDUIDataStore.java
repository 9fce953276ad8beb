// Stand-in for the container library's BBDUIDataStore: the live UI objects of the container's screens, by type.
package com.solmetro.gd.ndkproxy.ui;

import com.solmetro.gd.ndkproxy.ui.data.base.BBDUIObject;

import java.util.EnumMap;
import java.util.Map;

public final class BBDUIDataStore {
    private static final BBDUIDataStore INSTANCE = new BBDUIDataStore();
    private final Map<BBUIType, BBDUIObject> objects = new EnumMap<>(BBUIType.class);

    public static BBDUIDataStore getInstance() {
        return INSTANCE;
    }

    public synchronized void putUIData(BBDUIObject object) {
        objects.put(object.getType(), object);
    }

    public synchronized BBDUIObject getUIData(BBUIType type) {
        return objects.get(type);
    }
}
