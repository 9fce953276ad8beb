// Stand-in for the container library's DeviceIDReceiver (its real code is not part of this app).
package com.solmetro.gd.receiver;

public class DeviceIDReceiver {
}
