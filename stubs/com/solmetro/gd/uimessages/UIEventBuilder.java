// Stand-in for the container library's UIEventBuilder: builds a UIEvent.
package com.solmetro.gd.uimessages;

public final class UIEventBuilder {
    private final UIEventType type;
    private boolean success;
    private String title;
    private String message;

    public UIEventBuilder(UIEventType type) {
        this.type = type;
    }

    public UIEventBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public UIEventBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public UIEventBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public UIEvent build() {
        return new UIEvent(type, success, title, message);
    }
}
