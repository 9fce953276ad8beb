// Stand-in for the container library's UIDataResult (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.native2javabridges.utils;

public class UIDataResult {
    public boolean isSuccess() { return false; }
    public Object mErrorMessage;
}
