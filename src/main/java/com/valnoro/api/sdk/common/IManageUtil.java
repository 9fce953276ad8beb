package com.valnoro.api.sdk.common;

import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.HashMap;
import java.util.Map;

/**
 * iManage workspaces are CMIS-like: their items are named by item id, a document guid is the
 * transient guid of (item id, workspace uuid) and a folder id is the hash of its item id (see
 * {@link Util#getIntegerFromString(String)}).
 */
public class IManageUtil {
    /** Item id of the virtual folder holding the documents shared with the user. */
    public static final String SHARED_DOCUMENTS_ITEM_ID = "iManageSharedDocuments";

    /**
     * True for the id or uuid of a known workspace on an iManage repository.
     */
    public static boolean isImanage(String workspaceId) {
        WorkspaceInfoJson workspace = workspaceId == null ? null : ValnoroSdkCmis.getWorkspace(workspaceId);
        if (workspace == null || workspace.getExternalIdentifier() == null) {
            return false;
        }
        ExternalRepositoryShowValue repository = workspace.getExternalIdentifier().getExternalRepository();
        return repository == ExternalRepositoryShowValue.IMANAGE || repository == ExternalRepositoryShowValue.IMANAGE_CLOUD;
    }

    public static boolean isImanage(DocumentJson document) {
        return document != null && (isImanage(document.getRoom()) || isImanageGuid(document.getGuid()));
    }

    /**
     * True for a transient guid whose workspace is an iManage workspace.
     */
    public static boolean isImanageGuid(String guid) {
        return ValnoroSdkCmis.isGuidCmis(guid) && isImanage(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guid));
    }

    public static boolean isSharedWithMeFolder(String guid) {
        return isImanageGuid(guid) && SHARED_DOCUMENTS_ITEM_ID.equals(ValnoroSdkCmis.getPathFromGuid(guid));
    }

    /**
     * True when the external connector with this uuid is an iManage repository.
     */
    public static boolean isIManageConnector(String externalRepositoryUuid) {
        ExternalRepositoryType type = externalRepositoryUuid == null ? null : ValnoroSdkCmis.getExternalRepoType(externalRepositoryUuid);
        return type == ExternalRepositoryType.IMANAGE || type == ExternalRepositoryType.IMANAGE_CLOUD;
    }

    /**
     * The document as a plain DocumentJson of its workspace. Its map keeps the iManage attributes
     * (such as "parentItemId"), also nested under "map".
     */
    public static DocumentJson convertIManageDocumentJsonToDocumentJson(IManageDocumentJson iManageDocument) {
        DocumentJson document = new DocumentJson();
        String workspace = iManageDocument.getWorkspaceUuid();
        document.setGuid(ValnoroSdkCmis.getTransientGuid(iManageDocument.getItemId(), workspace));
        document.setName(iManageDocument.getName());
        document.setFilename(iManageDocument.getName());
        document.setRoom(workspace);
        document.setFolder(iManageDocument.getParentItemId());
        document.setFolderUuid(ValnoroSdkCmis.getTransientGuid(iManageDocument.getParentItemId(), workspace));
        document.setModifiedDate(iManageDocument.getModifiedDate());
        document.setOriginalSize(iManageDocument.getSize());
        Map<String, Object> map = new HashMap<String, Object>(iManageDocument.getMap());
        map.put("map", iManageDocument.getMap());
        document.setMap(map);
        return document;
    }

    public static FolderJson convertIManageFolderJsonToFolderJson(IManageFolderJson iManageFolder) {
        FolderJson folder = new FolderJson();
        String workspace = iManageFolder.getWorkspaceUuid();
        folder.setId(Util.getIntegerFromString(iManageFolder.getItemId()));
        folder.setParentId(Util.getIntegerFromString(iManageFolder.getParentItemId()));
        folder.setUuid(ValnoroSdkCmis.getTransientGuid(iManageFolder.getItemId(), workspace));
        folder.setName(iManageFolder.getName());
        folder.setFullPath(iManageFolder.getItemId());
        folder.setRoom(workspace);
        folder.setMap(new HashMap<String, Object>(iManageFolder.getMap()));
        return folder;
    }

    /**
     * Sets the document's folder id from its parent item id, so it can be stored under its
     * parent folder.
     */
    public static DocumentJson addIManageDocumentParentToDocumentJson(DocumentJson document) {
        Object parent = document.getMap() == null ? null : document.getMap().get("parentItemId");
        if (parent == null) {
            parent = document.getFolder();
        }
        if (parent != null && document.getFolderId() == null) {
            document.setFolder(parent.toString());
            document.setFolderId(Util.getIntegerFromString(parent.toString()));
        }
        return document;
    }
}
