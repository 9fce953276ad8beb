// Stand-in for the container library's RequestListenerRegistry (its real code is not part of this app).
package com.solmetro.gt.icc;

import com.solmetro.gt.interdevice_icc.InterDeviceService.RequestListener;

public interface RequestListenerRegistry {
    void registerRequestListener(String serviceName, com.solmetro.gt.interdevice_icc.InterDeviceService.RequestListener requestListener);
}
