/*
 * Gathers what is needed to give an entity access to one or more documents: the document guids, a
 * single entity or sets of room entities and groups, group members, a permissions template, role,
 * expiration, watermark and mail options. Fields are set through setters only; the class offers no
 * getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class AddDocumentEntityJson extends BaseJson {
    /**
     * A Set, so a guid added twice is kept once.
     */
    private Set<String> documentGuids;
    private String emailMessage;
    private Date expirationDate;
    private AddMembersToGroupJson groupMembers;
    /**
     * Primitive booleans, so this and isWatermark read false until their setters are called.
     */
    private boolean isSendMail;
    private boolean isWatermark;
    private PermissionsTemplateRequestJson permissionsTemplate;
    private PermittedEntityFromUserJson permittedEntity;
    private String role;
    /**
     * Entities collapse to one only when PermittedEntityFromUserJson's equals and hashCode treat
     * them as equal.
     */
    private Set<PermittedEntityFromUserJson> roomEntities;
    private List<GroupAndMembersJson> roomGroups;
    /**
     * Boxed Integer, so it stays null when no room id is set.
     */
    private Integer roomId;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setGroupMembers(AddMembersToGroupJson groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public void setIsWatermark(boolean isWatermark) {
        this.isWatermark = isWatermark;
    }

    public void setPermissionsTemplate(PermissionsTemplateRequestJson permissionsTemplate) {
        this.permissionsTemplate = permissionsTemplate;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoomEntities(Set<PermittedEntityFromUserJson> roomEntities) {
        this.roomEntities = roomEntities;
    }

    public void setRoomGroups(List<GroupAndMembersJson> roomGroups) {
        this.roomGroups = roomGroups;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
