// Stand-in for the container library's InterDeviceService: services offered to paired devices.
package com.solmetro.gt.interdevice_icc;

public interface InterDeviceService {
    /** Handles requests for one named service. */
    interface RequestListener {
    }
}
