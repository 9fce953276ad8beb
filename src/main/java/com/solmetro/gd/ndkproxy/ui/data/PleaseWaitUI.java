/*
 * Please-wait screen bound to the given handle, using DefaultScreen behavior throughout.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.DefaultScreen;

public final class PleaseWaitUI extends DefaultScreen {

	public PleaseWaitUI( long handle ) {
		super( UiScreen.UI_PLEASEWAIT, handle );
	}

}
