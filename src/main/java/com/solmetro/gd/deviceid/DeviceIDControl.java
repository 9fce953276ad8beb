package com.solmetro.gd.deviceid;

import android.os.Build;

import com.solmetro.gd.appcontext.AppContextHolder;
import com.solmetro.gd.device.DeviceUtils;
import com.solmetro.gd.receiver.DeviceIDReceiver;
import com.solmetro.gt.deviceid.DeviceIDCallback;
import com.solmetro.gt.deviceid.DeviceIDOptions;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Class to retrieve the DeviceID of the device.
 * Based on the platform API level and the current user, this class chooses the implementation
 * that generates the id and forwards all calls to it.
 */
public final class DeviceIDControl implements DeviceIDControlContract {

    private DeviceIDControlContract impl;
    private static DeviceIDControl instance;

    public static DeviceIDControl getInstance(int connectivityMode) {
        if (instance == null) {
            instance = new DeviceIDControl(connectivityMode);
        }
        return instance;
    }

    public static DeviceIDControl getInstance() {
        if (instance == null) {
            instance = new DeviceIDControl(DeviceIDOptions.Mode.DEFAULT);
        }
        return instance;
    }

    /**
     * Instantiate the correct implementation based on the API level
     * and on whether the GD Runtime is running in user 0.
     */
    private DeviceIDControl(int connectivityMode) {
        boolean isUser0;

        isUser0 = DeviceUtils.isUser0(AppContextHolder.getInstance().getContext());
        GTLog.log(14, "GTDeviceID::" + DeviceIDControl.class.getSimpleName() + "::"
                + DeviceIDControl.class.getSimpleName() + " isUser0 =" + isUser0 + " API level = " + Build.VERSION.SDK_INT + "\n");

        if (isUser0) {
            // user 0: BBD implementation from API 23, legacy implementation below
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                GTLog.log(14, "GTDeviceID::" + DeviceIDControl.class.getSimpleName() + "::DeviceIDControlImpl_Android_BBDDeviceID()\n");
                impl = new BBDDeviceIDControl(connectivityMode);
            } else {
                GTLog.log(14, "GTDeviceID::" + DeviceIDControl.class.getSimpleName() + "::DeviceIDControlImpl_Android_Legacy()\n");
                impl = new LegacyDeviceIDControl();
            }
            return;
        }
        // other users: BBD implementation from API 26, legacy implementation below
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GTLog.log(14, "GTDeviceID::" + DeviceIDControl.class.getSimpleName() + "::DeviceIDControlImpl_Android_BBDDeviceID()\n");
            impl = new BBDDeviceIDControl(connectivityMode);
        } else {
            GTLog.log(14, "GTDeviceID::" + DeviceIDControl.class.getSimpleName() + "::DeviceIDControlImpl_Android_Legacy()\n");
            impl = new LegacyDeviceIDControl();
        }
    }

    @Override
    public final void requestDeviceID(DeviceIDCallback dlg, boolean isCGO) {
        impl.requestDeviceID(dlg, isCGO);
    }

    @Override
    public final void clearStoredId() {
        impl.clearStoredId();
    }

    @Override
    public final void handleBroadcastedDeviceID(String extra, DeviceIDReceiver deviceIDReceiver) {
        impl.handleBroadcastedDeviceID(extra, deviceIDReceiver);
    }
}
