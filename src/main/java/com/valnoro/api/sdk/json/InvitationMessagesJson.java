/*
 * Write-only request body carrying a set of message uuids, which the setter stores by reference.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class InvitationMessagesJson extends BaseJson {
    private Set<String> messagesUuids;

    public void setMessagesUuids(Set<String> messagesUuids) {
        this.messagesUuids = messagesUuids;
    }
}
