// Stand-in for the container library's UIMessage (its real code is not part of this app).
package com.solmetro.gd.uimessages;

public class UIMessage {
}
