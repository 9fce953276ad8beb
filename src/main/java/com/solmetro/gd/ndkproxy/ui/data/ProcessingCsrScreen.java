/*
 * DefaultScreen registered under UI_PROCESSING_CSR with no behavior of its own.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.DefaultScreen;

public final class ProcessingCsrScreen extends DefaultScreen
{
	public ProcessingCsrScreen(long nativeHandle) {
		super(UiScreen.UI_PROCESSING_CSR, nativeHandle);
	}
}
