// Stand-in for the container library's UIEventDispatcher (its real code is not part of this app).
package com.solmetro.gd.uimessages;

public class UIEventDispatcher {
}
