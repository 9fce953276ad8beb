package com.valnoro.android.model;

/**
 * Small value sets shared by the models and screens.
 */
public class Consts {

    public enum AccessLevel {
        OWNER, MEMBER, VIEWER
    }

    /** Keys of the parameters map given to the PDF readers. */
    public enum PDFReadParams {
        ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG
    }

    public enum RoomEntityType {
        USER, GROUP, ACTIVE_DIRECTORY_GROUP
    }

    /** Where a document lives: a workspace, or the user's received or sent items. */
    public enum WorkspaceType {
        WORKSPACE, INBOX, SENT;

        public static WorkspaceType getWorkSpaceType(boolean isOutbox, boolean isInbox) {
            return isOutbox ? SENT : isInbox ? INBOX : WORKSPACE;
        }

        public static WorkspaceType getWorkSpaceType(String room, boolean isOutbox, boolean isInbox) {
            return getWorkSpaceType(isOutbox, isInbox || (room == null && !isOutbox));
        }
    }
}
