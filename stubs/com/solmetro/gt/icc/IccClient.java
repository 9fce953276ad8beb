// Stand-in for the container library's IccClient (its real code is not part of this app): the container offers no
// other apps here, so every request fails as the transport would.
package com.solmetro.gt.icc;

import android.os.Bundle;

public class IccClient {
    public String send(String serviceName, String service, String version, String operation, Bundle payload,
            String[] attachments, IccOptionConverter.ForegroundOptionMapper foreground) {
        throw new IccException(IccException.IccExceptionKind.SERVICES_GENERAL);
    }

    public void sendMessage(String message) { }
}
