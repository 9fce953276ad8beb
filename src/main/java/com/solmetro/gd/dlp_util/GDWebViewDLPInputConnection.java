/*
 * Wraps a web view's input connection to block the copy context-menu action when GDClipboardUtils
 * reports that paste from GD apps is disabled. Every other action passes to DLPInputConnection.
 */
package com.solmetro.gd.dlp_util;

import android.content.Context;
import android.view.inputmethod.InputConnection;

import com.solmetro.gd.content_Impl.GDClipboardUtils;
import com.solmetro.gd.ndkproxy.GDLog;

public class GDWebViewDLPInputConnection extends DLPInputConnection {

	// -----------------------------------------------------------
	// theClassMembers

	private final GDClipboardUtils gdClipboardUtils;

	// -----------------------------------------------------------
	// theConstructor

	public GDWebViewDLPInputConnection(InputConnection target, Context targetContext) {

		super(target, targetContext);
		// The flag is read through this instance on each action, not once here.
		this.gdClipboardUtils = GDClipboardUtils.getInstance(targetContext);
	}

	@Override
	public boolean performContextMenuAction(int id) {

		// Only android.R.id.copy is blocked, so cut and paste still reach super. Returning false
		// reports the action as unhandled.
		if (!this.gdClipboardUtils.isPasteFromGDAppEnabled() && (id == android.R.id.copy)) {
			GDLog.DBGPRINTF(16,
					"GDWebViewDLPInputConnection performContextMenuAction: prevented copying text \n");
			return false;
		}

		GDLog.DBGPRINTF(16, "GDWebViewDLPInputConnection performContextMenuAction: call super \n");
		return super.performContextMenuAction(id);
	}
}
