/*
 * Enumerates push notification kinds, each fixed with a numeric id, a title key, a body key, a
 * sound name and a badge count. getById maps a stored id back to its constant by scanning values()
 * in declaration order.
 */
package com.valnoro.api.sdk.json;

public enum PushNotificationsType {


    /**
     * Ids run from 1 to 14 with no gaps or repeats. Every constant uses the same sound and a badge
     * of 1, so only the id and the two keys tell the constants apart.
     */
    COMMENTS_MENTIONED(1, "COMMENTS_MENTIONED_TITLE", "COMMENTS_MENTIONED_BODY", "bell.caf", 1),
    COMMENTS_REPLIED(2, "COMMENTS_REPLIED_TITLE", "COMMENTS_REPLIED_BODY", "bell.caf", 1),
    SHARED_WORKSPACE(3, "SHARED_WORKSPACE_TITLE", "SHARED_WORKSPACE_BODY", "bell.caf", 1),
    SHARED_FOLDER(4, "SHARED_FOLDER_TITLE", "SHARED_FOLDER_BODY", "bell.caf", 1),
    RECEIVED_FILE(5, "RECEIVED_FILE_TITLE", "RECEIVED_FILE_BODY", "bell.caf", 1),
    SHARED_ANNOTATIONS(6, "SHARED_ANNOTATIONS_TITLE", "SHARED_ANNOTATIONS_BODY", "bell.caf", 1),
    READ_CONFIRMATION(7, "READ_CONFIRMATION_TITLE", "READ_CONFIRMATION_BODY", "bell.caf", 1),
    READ_CONFIRMATION_MULTI(8, "READ_CONFIRMATION_MULTI_TITLE", "READ_CONFIRMATION_MULTI_BODY", "bell.caf", 1),
    RECEIVED_FILE_MULTI(9, "RECEIVED_FILE_MULTI_TITLE", "RECEIVED_FILE_MULTIE_BODY", "bell.caf", 1),
    SHARED_FILE(10, "SHARE_FILE_TITLE", "SHARE_FILE_BODY", "bell.caf", 1),
    SHARED_FILE_MULTI(11, "SHARE_FILE_MULTI_TITLE", "SHARE_FILE_MULTI_BODY", "bell.caf",1),
    SEND_WORKSPACE_MESSAGE(12, "SEND_WORKSPACE_MESSAGE_TITLE", "SEND_WORKSPACE_MESSAGE_BODY", "bell.caf",1),
    SEND_DOCUMENT_MESSAGE(13, "SEND_DOCUMENT_MESSAGE_TITLE", "SEND_DOCUMENT_MESSAGE_BODY", "bell.caf",1),
    SEND_FOLDER_MESSAGE(14, "SEND_FOLDER_MESSAGE_TITLE", "SEND_FOLDER_MESSAGE_BODY", "bell.caf",1)
    ;


    /**
     * Only id is final, but no field has a setter, so the values set in the constructor never
     * change.
     */
    private final Integer id;
    private String notificationTitle;
    private String notificationBody;
    private String notificationSound;
    private Integer badge;


    private PushNotificationsType(Integer id, String notificationTitle, String notificationBody, String notificationSound, Integer badge){
        this.id = id;
        this.notificationTitle = notificationTitle;
        this.notificationBody = notificationBody;
        this.notificationSound = notificationSound;
        this.badge = badge;
    }

    public Integer getId(){
        return this.id;
    }

    /**
     * Compares with Integer.equals, so matching by value works for any boxed Integer; for example,
     * getById(7) returns READ_CONFIRMATION. An unknown id such as 15, or null, finds no match and
     * returns null, so callers must check the result before use.
     */
    public static PushNotificationsType getById(Integer id){
        for(PushNotificationsType role : values()){
            if(role.getId().equals(id)){
                return role;
            }
        }
        return null;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationBody() {
        return notificationBody;
    }

    public String getNotificationSound() {
        return notificationSound;
    }

    public Integer getBadge() {
        return badge;
    }
}
