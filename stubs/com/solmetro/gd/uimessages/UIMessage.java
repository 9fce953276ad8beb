// Stand-in for the container library's UIMessage: the messages a container screen gets from its view (earlier
// library versions named this type messaging.MessageType, messaging.UiMessage and uimessaging.UiMessage).
package com.solmetro.gd.uimessages;

public enum UIMessage {
    MSG_UI_OK, MSG_UI_CANCEL, MSG_UI_BOTTOM_BUTTON, MSG_UI_REMOTE_UNLOCK, MSG_UI_SET_NEW_PASSWORD,
    MSG_UI_CANCEL_SET_PASSWORD, MSG_UI_LOGIN_REQUEST, MSG_UI_START_PROVISIONING, MSG_UI_ACTIVATION_REQUEST,
    MSG_UI_SETUP_WITH_ACCESS_KEY, MSG_CLIENT_SET_NOC_SELECTED, MSG_SHOW_FINGERPRINT_DIALOG, MSG_BIOMETRY_TYPE_NOT_ALLOWED
}
