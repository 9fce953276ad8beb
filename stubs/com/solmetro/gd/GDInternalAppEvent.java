// Stand-in for the container library's GDInternalAppEvent (its real code is not part of this app).
package com.solmetro.gd;

public class GDInternalAppEvent {
}
