// Stand-in for the container library's DeviceIDReceiver: receives device ids other container apps broadcast and
// hands them to DeviceIDControl.
package com.solmetro.gd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetro.gd.deviceid.DeviceIDControl;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;

public class DeviceIDReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BBDDeviceIDObject id = intent.getParcelableExtra("DeviceIDObject");
        if (id != null) {
            DeviceIDControl.getInstance().handleBroadcastedDeviceID(id.getDeviceID(), this);
        }
    }
}
