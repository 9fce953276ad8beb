// Stand-in for the container library's UIEvent: an event from a container screen to its view.
package com.solmetro.gd.uimessages;

public final class UIEvent {
    private final UIEventType type;
    final boolean success;
    final String title;
    final String message;

    UIEvent(UIEventType type, boolean success, String title, String message) {
        this.type = type;
        this.success = success;
        this.title = title;
        this.message = message;
    }

    public UIEventType getType() {
        return type;
    }
}
