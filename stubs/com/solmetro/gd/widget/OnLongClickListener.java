// Stand-in for the container library's OnLongClickListener (its real code is not part of this app).
package com.solmetro.gd.widget;

public class OnLongClickListener {
}
