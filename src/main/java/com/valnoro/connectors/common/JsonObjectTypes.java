/*
 * Names twenty JSON object kinds, covering rooms, workspaces, documents, folders, permissions,
 * devices, classifications and tag values.
 */
package com.valnoro.connectors.common;

public enum JsonObjectTypes {
    ROOM,
    WORKSPACE_ENTITY,
    PERMISSION,
    TAG_STRING_VALUE,
    TAG_FIELD,
    WORKSPACE,
    DOCUMENT_ANNOTATION_FIELD,
    DOCUMENT,
    FOLDER,
    MEMBERS,
    PERMITTED_ENTITY,
    DEVICE,
    DOCUMENT_LICENSE,
    DOCUMENT_ANNOTATION,
    TAG_DATE_VALUE,
    CLASSIFICATION,
    TAG_LIST,
    ROOM_ENTITY,
    ENTITY_PERMISSION,
    TAG_NUMERIC_VALUE
}
