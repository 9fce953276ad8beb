// Stand-in for the container library's BBDDeviceIDObject (its real code is not part of this app).
package com.solmetro.gt.deviceid.provider;

public class BBDDeviceIDObject {
    public boolean getDeviceID() { return false; }
    public void getDeviceId() { }
    public void getStatus() { }
}
