// Stand-in for the container library's LongClickListenerSetter (its real code is not part of this app).
package com.solmetro.gd.widget;

public class LongClickListenerSetter {
}
