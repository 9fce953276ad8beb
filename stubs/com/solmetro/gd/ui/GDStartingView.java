// Stand-in for the container library's GDStartingView (its real code is not part of this app).
package com.solmetro.gd.ui;

public class GDStartingView {
}
