/*
 * Declares the access-key screen as a plain default screen bound to its native handle, with no
 * behavior of its own.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.DefaultScreen;

public final class GetAccessKeyUI extends DefaultScreen
{
    public GetAccessKeyUI(final long handle)
    {
        super(UiScreen.UI_GET_ACCESS_KEY, handle);
    }
}
