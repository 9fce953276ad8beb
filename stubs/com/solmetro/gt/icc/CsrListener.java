// Stand-in for the container library's CsrListener (its real code is not part of this app).
package com.solmetro.gt.icc;

public class CsrListener {
    public void onCsrRequestFailed(String csrRequest) { }
}
