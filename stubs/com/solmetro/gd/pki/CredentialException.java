// Stand-in for the container library's CredentialException: a credential store failure with its code.
package com.solmetro.gd.pki;

import com.solmetro.gd.ndkproxy.native2javabridges.pki.Code;

public class CredentialException extends Exception {
    public CredentialException(Code code) {
        super(String.valueOf(code));
    }
}
