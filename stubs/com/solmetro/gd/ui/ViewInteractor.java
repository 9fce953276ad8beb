// Stand-in for the container library's ViewInteractor (its real code is not part of this app).
package com.solmetro.gd.ui;

public class ViewInteractor {
    public void cancelDialog() { }
}
