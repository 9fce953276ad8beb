// Stand-in for the container library's EditTextRegistry: the GD edit texts alive in this process.
package com.solmetro.gd.widget;

import android.widget.EditText;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class EditTextRegistry {
    private static final EditTextRegistry INSTANCE = new EditTextRegistry();
    private final Set<EditText> editTexts = Collections.newSetFromMap(new WeakHashMap<>());

    public static EditTextRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EditText editText) {
        editTexts.add(editText);
    }
}
