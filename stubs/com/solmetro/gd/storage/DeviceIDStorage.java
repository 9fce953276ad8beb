// Stand-in for the container library's DeviceIDStorage (its real code is not part of this app).
package com.solmetro.gd.storage;

public class DeviceIDStorage {
    public void store(String p0, String p1) { }
    public void clear() { }
    public Object read() { return null; }
}
