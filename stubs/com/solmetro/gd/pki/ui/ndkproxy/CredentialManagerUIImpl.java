// Stand-in for the container library's CredentialManagerUIImpl (its real code is not part of this app).
package com.solmetro.gd.pki.ui.ndkproxy;

public class CredentialManagerUIImpl {
    public static CredentialManagerUIImpl getInstance() { return null; }
}
