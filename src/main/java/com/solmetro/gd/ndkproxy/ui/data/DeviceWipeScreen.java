/*
 * Block screen for a device wipe. The constructor passes an empty detail and then fills in the
 * state: active is set, the subtitle becomes "Invalid Device", and the details are computed once.
 * They come from the client's device-wipe text when it is non-empty, otherwise from text formatted
 * from block type, detail and active flag. getDetails returns that cached text, while getSubtitle
 * translates on every call.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.text.TextUtils;

import com.solmetro.gd.client.GDClient;
import com.solmetro.gd.errordetail.ErrorDetailFormatter;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.BaseBlockScreen;
import com.solmetro.gd.utils.LocalizedStrings;

public final class DeviceWipeScreen extends BaseBlockScreen
{
    private String detail2;

    public DeviceWipeScreen(long nativeHandle, int type) {
        super(UiScreen.UI_DEVICE_WIPE, nativeHandle, type, "");
        initDetails();
    }

    private void initDetails() {
        // Set before formatting so the isActive() value passed to ErrorDetailFormatter is true.
        active = true;
        subtitle = "Invalid Device";
        // Get a specific message text in a priority order
        String officialBlockText = GDClient.getInstance().getDeviceWipeText();
        detail2 = (TextUtils.isEmpty(officialBlockText) ?
                ErrorDetailFormatter.format(getBlockType(), getDetail(), isActive()) : // Synthetic Text
                new ErrorDetailFormatter().withText(officialBlockText)) // Official Text
                .build(); // Build it
    }

    @Override
    public final String getDetails() {
		return detail2;
	}

    @Override
    public final String getSubtitle() {
		return LocalizedStrings.translate(subtitle);
	}
}
