package com.solmetro.launcher.view;

import com.solmetro.launcher.sections.LauncherItem;

public class FlagStore {

    /**
     * Receives the items tapped while no drag is under way.
     */
    public interface Callback {
        void onEvent(LauncherItem item);
    }
}
