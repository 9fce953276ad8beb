// Stand-in for the container library's UIEventBuilder (its real code is not part of this app).
package com.solmetro.gd.uimessages;

public class UIEventBuilder {
}
