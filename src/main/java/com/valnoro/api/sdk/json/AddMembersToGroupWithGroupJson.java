/*
 * Adds members and managers to a group named by its name in a room, with a mail flag and message.
 * Unlike AddMembersToGroupJson, it carries the group name, room id and mail options itself.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class AddMembersToGroupWithGroupJson extends BaseJson {
    private String emailMessage;
    private String groupName;
    /**
     * Primitive, so it reads false until setIsSendMail is called.
     */
    private boolean isSendMail;
    private List<AddMemberToGroupJson> managersList;
    private List<AddMemberToGroupJson> membersList;
    private Integer roomId;

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public void setManagersList(List<AddMemberToGroupJson> managersList) {
        this.managersList = managersList;
    }

    public void setMembersList(List<AddMemberToGroupJson> membersList) {
        this.membersList = membersList;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
