package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.ProgressBaseUI;

/**
 * The wrapper for the native UI_PROVISION_PROGRESS object event.
 * The object have only one function type, so no need set the type.
 */
public class ActivationProgressUI extends ProgressBaseUI {

    public ActivationProgressUI(final long eventHandle) {
        super(BBUIType.UI_PROVISION_PROGRESS, eventHandle);
    }

    /**
     * Provisioning progress is never the migration flow. MigrationProgressUI answers true for the
     * same check.
     */
    @Override
    public boolean isMigrationFlow() {
        return false;
    }
}
