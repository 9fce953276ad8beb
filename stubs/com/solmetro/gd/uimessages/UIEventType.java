// Stand-in for the container library's UIEventType: the kinds of events a container screen sends to its view.
package com.solmetro.gd.uimessages;

public enum UIEventType {
    STATUS_UPDATE, PASSWORD_CHANGE_RESULT
}
