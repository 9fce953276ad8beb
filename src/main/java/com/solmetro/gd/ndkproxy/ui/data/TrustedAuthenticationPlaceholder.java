/*
 * A UI_TRUSTED placeholder wrapper for a native event handle, adding nothing beyond its parent.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.Placeholder;

public class TrustedAuthenticationPlaceholder extends Placeholder {
    public TrustedAuthenticationPlaceholder(final long eventHandle) {
        super(BBUIType.UI_TRUSTED, eventHandle);
    }
}
