// Stand-in for the container library's IccServiceClient (its real code is not part of this app).
package com.solmetro.gt.icc;

import android.os.Bundle;

public interface IccServiceClient {
    String sendRequest(String action, String category, String mimeType, String data,             Bundle extras, String[] componentNames, IccOptionConverter.ForegroundOptionMapper options) throws com.solmetro.gt.icc.IccException;
    void setBridgeServiceName(String bridgeServiceName) throws com.solmetro.gt.icc.IccException;
    void setRequestListener(com.solmetro.gt.icc.IccRequestListener requestListener) throws com.solmetro.gt.icc.IccListenerException;
}
