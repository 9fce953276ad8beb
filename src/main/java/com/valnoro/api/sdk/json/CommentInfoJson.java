package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * A comment quoted in a notification.
 */
public class CommentInfoJson extends BaseJson {
    private String commentData;

    public String getCommentData() {
        return commentData;
    }
}
