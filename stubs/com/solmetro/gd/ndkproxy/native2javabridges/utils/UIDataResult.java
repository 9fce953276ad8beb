// Stand-in for the container library's UIDataResult: the outcome of a native screen action.
package com.solmetro.gd.ndkproxy.native2javabridges.utils;

public final class UIDataResult {
    public final String mErrorMessage;

    public UIDataResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return mErrorMessage == null;
    }
}
