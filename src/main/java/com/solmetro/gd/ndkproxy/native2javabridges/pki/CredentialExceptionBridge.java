/*
 * A final CredentialException built from a Code, with a helper giving that Code type's name in
 * slash form.
 */
package com.solmetro.gd.ndkproxy.native2javabridges.pki;

import com.solmetro.gd.pki.CredentialException;

final class CredentialExceptionBridge extends CredentialException {
    public CredentialExceptionBridge(Code code) {
        super(code);
    }

    /**
     * Gives the JNI-style name, so a.b.X$Code becomes a/b/X$Code; only the dots change.
     */
    private static String getCodeClassName() {
        return Code.class.getName().replace(".", "/");
    }
}
