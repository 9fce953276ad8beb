// Stand-in for the container library's GDDisclaimerView (its real code is not part of this app).
package com.solmetro.gd.ui;

public class GDDisclaimerView {
}
