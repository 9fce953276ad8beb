// Stand-in for the container library's GDServiceError (its real code is not part of this app).
package com.solmetro.gd.icc;

public class GDServiceError extends RuntimeException {
    public Object getErrorCode() { return null; }
    public Object getCustomErrorCode() { return null; }
    public void getDetails() { }
}
