// Stand-in for the container library's IccServiceSession: the reply channel of a service request. No other
// container app can be reached here, so a reply cannot be delivered and fails as the transport would.
package com.solmetro.gt.icc;

import android.os.Bundle;

public class IccServiceSession {
    public String send(String message, Bundle payload, IccOptionConverter.ForegroundOptionMapper foreground,
            String[] attachments, String contentType) {
        throw new IccException(IccException.IccExceptionKind.SERVICES_GENERAL);
    }

    public void sendMessage(String message) {
    }
}
