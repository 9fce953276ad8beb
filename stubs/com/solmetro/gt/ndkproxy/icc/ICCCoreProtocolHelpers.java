// Stand-in for the container library's ICCCoreProtocolHelpers: protocol steps of the ICC key exchange.
package com.solmetro.gt.ndkproxy.icc;

public final class ICCCoreProtocolHelpers {
    public static void setRemotePublicDHKey(GTContainerCrypto crypto, byte[] remotePublicKey) {
        crypto.setRemoteKey(remotePublicKey);
    }
}
