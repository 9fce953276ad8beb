/*
 * Block screen backed by a native handle; the constructor picks the text source by block type.
 * Type 12 loads remote-lock text with the subtitle "Remote Lock", taking client-supplied text
 * first and falling back to text formatted from block type, detail and active flag. Every other
 * type uses BaseBlockScreen's updateBlockMessage. A remote-unlock message passes the native handle
 * to GDBlock, and type 12 is always dismissable.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.text.TextUtils;

import com.solmetro.gd.client.GDClient;
import com.solmetro.gd.errordetail.ErrorDetailFormatter;
import com.solmetro.gd.uimessages.UIMessage;
import com.solmetro.gd.ndkproxy.ui.GDBlock;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.BaseBlockScreen;
import com.solmetro.gd.utils.LocalizedStrings;

public final class BlockScreen extends BaseBlockScreen
{
    public BlockScreen(int type, String details, String code, long nativeHandle) {
        super(UiScreen.UI_BLOCK, nativeHandle, type, details, code);
		// Runs after super, so getBlockType and getDetail already return the values passed in.
		if (type == 12) {
            loadRemoteLockText();
		} else {
		    updateBlockMessage();
		}
	}

    private void loadRemoteLockText() {
        subtitle = "Remote Lock";
        // Get a specific message text in a priority order
        final String officialBlockText = GDClient.getInstance().getRemoteLockText();
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the synthetic text.
        blockText = (TextUtils.isEmpty(officialBlockText) ?
                ErrorDetailFormatter.format(getBlockType(), getDetail(), isActive()) : // Synthetic Text
                new ErrorDetailFormatter().withText(officialBlockText)) // Official Text
                .build(); // Build it
    }

    @Override
    public final void onMessage(UIMessage type, Object value)
    {
        switch (type) {
            case MSG_UI_REMOTE_UNLOCK:
                requestRemoteUnlock();
                break;
            default:
                super.onMessage(type, value);
        }
    }

    @Override
    public final String getSubtitle() {
		// The subtitle is stored as an untranslated key and translated on each read.
		return LocalizedStrings.translate(subtitle);
	}

    @Override
    public final String getDetails() {
		return blockText;
	}

    @Override
    public final boolean isDismissable() {
		// block type 12 is a remote lock, which is always dismissable
		if (getBlockType() == 12) {
			return true;
		}
        return super.isDismissable();
    }

    private void requestRemoteUnlock() {
        // The native handle identifies which block GDBlock should lift.
        GDBlock.remoteUnlock(getHandle());
    }
}
