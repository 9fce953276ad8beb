// Stand-in for the container library's ContentView (its real code is not part of this app).
package com.solmetro.gd.ui;

public class ContentView {
}
