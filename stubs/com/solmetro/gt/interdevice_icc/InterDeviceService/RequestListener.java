// Stand-in for the container library's RequestListener (its real code is not part of this app).
package com.solmetro.gt.interdevice_icc.InterDeviceService;

public class RequestListener {
}
