// Stand-in for the container library's BaseView (its real code is not part of this app).
package com.solmetro.gd.ui;

public class BaseView {
}
