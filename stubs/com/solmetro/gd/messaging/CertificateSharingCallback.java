// Stand-in for the container library's CertificateSharingCallback (its real code is not part of this app).
package com.solmetro.gd.messaging;

public class CertificateSharingCallback {
    public Object getSession() { return null; }
}
