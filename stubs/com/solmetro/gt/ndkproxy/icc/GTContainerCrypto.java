// Stand-in for the container library's GTContainerCrypto (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.icc;

public class GTContainerCrypto {
    public byte[] getDerivedKey() { return null; }
    public byte[] decryptDataUsingDerivedKey(Object p0, byte[] p1) { return null; }
}
