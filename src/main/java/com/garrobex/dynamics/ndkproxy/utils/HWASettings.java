/*
 * Bridges native hardware attestation code. NI forwards to a native initializer, and CC turns a
 * certificate chain into an array holding each certificate's encoded bytes.
 */
package com.garrobex.dynamics.ndkproxy.utils;

import android.util.Log;

import com.solmetro.gd.ndkproxy.GDLog;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public class HWASettings {
    public static void NI() {
        nNI();
    }

    private static native void nNI();

    // Called from native code: returns the DER encoding of each certificate in the chain.
    private static byte[][] CC(Object certificateChain) {
        // Anything other than a Certificate array, null included, fails the instanceof test and
        // returns null after a debug log.
        if(!(certificateChain instanceof Certificate[])){
            GDLog.DBGPRINTF(16, "HWAttestation wrong type");
            return  null;
        }

        Certificate[] certificates = (Certificate[]) certificateChain;
        ArrayList<byte[]> bytes = new ArrayList<byte[]>();

        for(Certificate cert : certificates){
            // A certificate that fails to encode is logged and skipped, so the result can be
            // shorter than the chain: three certificates with one failure give two entries.
            try {
                bytes.add(cert.getEncoded());
            } catch (CertificateEncodingException e) {
                GDLog.DBGPRINTF(12, "HWAttestation fail to encode certificate " + Log.getStackTraceString(e));
            }
        }

        GDLog.DBGPRINTF(16, "HWAttestation " + bytes.size() + " certificates");
        byte[][] res = new byte[bytes.size()][];
        for (int i = 0; i < bytes.size(); i++){
            res[i] = bytes.get(i);
        }

        return res;
    }
}
