/*
 * Backs the Noc selection screen: it builds a NocSelectionView and forwards the value from
 * MSG_CLIENT_SET_NOC_SELECTED to native code together with this screen's handle. Every other
 * message goes to the base screen.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.uimessages.UIMessage;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.NocSelectionView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public class NocSelectionUI extends ViewScreen {

    public NocSelectionUI(long handle) {
        super(UiScreen.UI_NOC_SELECTION, handle);
    }

    @Override
    public final BaseUiView createView(final Context context, final UiControlManager mgr) {
        return new NocSelectionView(context, mgr, this);
    }

    @Override
    public final void onMessage(UIMessage id, Object arg) {
        switch (id) {
            case MSG_CLIENT_SET_NOC_SELECTED: {
                // The argument must be a String or null; any other type throws ClassCastException
                // here.
                String noc = ((String) arg);
                selectNoc(noc);
                break;
            }
            default:
                super.onMessage(id, arg);
                break;
        }
    }

    private void selectNoc(String noc) {
        _selectNoc(getHandle(), noc);
    }

    /**
     * Static native entry point; the handle tells native code which screen the selection belongs
     * to.
     */
    private static native void _selectNoc(long handle, String noc);
}
