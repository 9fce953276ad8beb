// Stand-in for the container library's ViewInteractor: lets a container view close the dialog that shows it.
package com.solmetro.gd.ui;

public interface ViewInteractor {
    void cancelDialog();
}
