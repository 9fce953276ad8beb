// Stand-in for the container library's GDFingerprintAuthenticationManager (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth;

public class GDFingerprintAuthenticationManager {
    private static volatile int unlockState;
    private static volatile byte[] coldStartData;
    private static final GDFingerprintAuthenticationManager INSTANCE = new GDFingerprintAuthenticationManager();

    public static GDFingerprintAuthenticationManager getInstance() { return INSTANCE; }
    public Object createStateSource(boolean p0) { return null; }
    public boolean hasDevicePasswordSettingsChanged() { return false; }
    public void authenticate() { }
    public void authenticateWithData(byte[] data) { }
    public boolean hasDeviceFingerprintsChanged() { return false; }
    public static int getUnlockState() { return unlockState; }
    public static boolean hasColdStartData() { return coldStartData != null; }
    public static void invalidateColdStartData() { coldStartData = null; }
    public static void setUnlockState(int state) { unlockState = state; }
}
