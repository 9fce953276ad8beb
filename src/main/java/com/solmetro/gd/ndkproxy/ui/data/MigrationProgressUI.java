package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.ProgressBaseUI;

/**
 * The wrapper for the native UI_MIGRATION_PROGRESS object event.
 * The object have only one function type, so no need set the type.
 */
public class MigrationProgressUI extends ProgressBaseUI {
    public MigrationProgressUI(final long eventHandle) {
        super(BBUIType.UI_MIGRATION_PROGRESS, eventHandle);
    }

    /**
     * Marks this progress screen as the migration flow. ActivationProgressUI returns false.
     */
    @Override
    public boolean isMigrationFlow() {
        return true;
    }
}
