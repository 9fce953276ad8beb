/*
 * Content screen for provisioning progress whose content is never reported as ready.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ContentScreen;

public final class ProvisionProgressScreen extends ContentScreen
{
    public ProvisionProgressScreen(long nativeHandle) {
        super(UiScreen.UI_PROVISION_PROGRESS, nativeHandle);
    }

    /**
     * The value is constant, whatever provisioning state exists.
     */
    @Override
    public final boolean isContentReady() {
        return false;
    }
}
