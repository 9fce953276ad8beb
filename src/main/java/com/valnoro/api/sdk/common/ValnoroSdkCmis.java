/*
 * Keeps a process-wide cache of workspaces and external repository connectors in static maps, and
 * builds and parses composite document guids that join a path and a workspace guid with
 * CMIS_DELIMITER. The workspace lookups find nothing until setAllWorkspaces has run. Each
 * workspace is indexed under both its id and its uuid, so every workspace lookup accepts either
 * form. Guids are URL-encoded when built and decoded before parsing, so the parsers accept both
 * the encoded and the raw form. Callers fill the connector map through the map returned by
 * getExternalRepos, and the name, type and uuid lookups read that map.
 */
package com.valnoro.api.sdk.common;

import com.valnoro.android.WDLog;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValnoroSdkCmis {
    /**
     * Separates the document path from the workspace guid in a composite guid; it is 11 characters
     * long, which getWorkspaceGuidFromDocumentGuid skips past.
     */
    public static final String CMIS_DELIMITER = "|Cmis-Room=";
    /**
     * Each workspace appears twice, keyed by its id and by its uuid, so the lookups below resolve
     * either form to the same object.
     */
    private static Map<String, WorkspaceInfoJson> workspaceMap = new HashMap<String, WorkspaceInfoJson>();
    private static Map<String, ListExternalConnectorsResultJson> externalRepoNames = new HashMap<String, ListExternalConnectorsResultJson>();

    /**
     * The list last given to setAllWorkspaces, returned as that same object.
     */
    private static List<WorkspaceInfoJson> allWorkspaces;

    public static List<WorkspaceInfoJson> getAllWorkspaces() {
        return allWorkspaces;
    }

    /**
     * Replaces the cached list and adds every workspace to the map under its id and its uuid;
     * entries from earlier lists stay in the map when a new list is given, and only a null list
     * empties it.
     */
    public static void setAllWorkspaces(List<WorkspaceInfoJson> allWorkspaces) {
        // The previous list object is emptied before the new one is stored.
        if (ValnoroSdkCmis.allWorkspaces != null) {
            ValnoroSdkCmis.allWorkspaces.clear();
            ValnoroSdkCmis.allWorkspaces = null;
        }
        ValnoroSdkCmis.allWorkspaces = allWorkspaces;
        if (allWorkspaces != null) {
            for (WorkspaceInfoJson wsJson : allWorkspaces) {
                workspaceMap.put(wsJson.getId(), wsJson);
                workspaceMap.put(wsJson.getUuid(), wsJson);
            }
        } else {
            workspaceMap.clear();
        }
    }

    /**
     * Builds a composite guid: path "/a/b" and guid "X1" give "/a/b|Cmis-Room=X1", URL-encoded as
     * "%2Fa%2Fb%7CCmis-Room%3DX1". Returns null when either part is null.
     */
    public static String getTransientGuid(String path, String guid) {
        if (path == null || guid == null) {
            return null;
        }
        String workspaceGuid = path + CMIS_DELIMITER + guid;
        try {
            return URLEncoder.encode(workspaceGuid, "utf-8");
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
        // Reached only when UTF-8 is reported unsupported; the guid is then returned unencoded.
        return workspaceGuid;
    }

    public static WorkspaceInfoJson getWorkspace(String workspaceId) {
        return workspaceMap.get(workspaceId);
    }

    /**
     * True only when the workspace is cached and its external identifier names one of ten
     * repository kinds, Dropbox among them; an unknown key gives false.
     */
    public static boolean isWorkspaceCmis(String workspaceId) {
        if(workspaceMap == null){
            return false;
        }
        WorkspaceInfoJson workspaceInfoJson = workspaceMap.get(workspaceId);
        if(workspaceInfoJson == null){
            return false;
        }
        System.out.println("***** iden"+workspaceInfoJson.getExternalIdentifier());
        return workspaceInfoJson.getExternalIdentifier() != null && (
        		   workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.CMIS
        		|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CIFS
        		|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS
        		|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_ONE_DRIVE
        		|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT
        		|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE
        		|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE
        		|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE_CLOUD
        		|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS_ONLINE
				|| workspaceInfoJson.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.DROPBOX
        );
    }

    /**
     * Turns a workspace key into the uuid when the workspace is one of the kinds accepted by
     * isWorkspaceCmis, and otherwise returns the key unchanged, including when the workspace is
     * not cached.
     */
    public static String getWorkspaceCmisGuid(String workspaceId) {
        if(workspaceMap == null){
            return null;
        }
        WorkspaceInfoJson workspaceInfoJson = workspaceMap.get(workspaceId);
        if(workspaceInfoJson == null){
            return workspaceId;
        }
        if(isWorkspaceCmis(workspaceId)){
            return workspaceInfoJson.getUuid();
        }
        return workspaceId;
    }
    /**
     * Counterpart of getWorkspaceCmisGuid that yields the workspace id: a uuid key of an external
     * workspace maps to its id, and any other key comes back unchanged.
     */
    public static String getWorkspaceCmisId(String workspaceId) {
        if(workspaceMap == null){
            return workspaceId;
        }
        WorkspaceInfoJson workspaceInfoJson = workspaceMap.get(workspaceId);
        if(workspaceInfoJson == null){
            return workspaceId;
        }
        // The check uses the cached id rather than the given key; both resolve to the same map
        // entry.
        if(isWorkspaceCmis(workspaceInfoJson.getId())){
            return workspaceInfoJson.getId();
        }
        return workspaceId;
    }

    /**
     * Maps a VdrDocumentOrder to the ApiDocumentOrderVDR whose toString matches
     * case-insensitively; if none matches, DOCUMENT_NAME falls back to NAME and MODIFIED_DATE to
     * LAST_UPDATED, and anything else, including null, yields null.
     */
    public static ApiDocumentOrderVDR getOrderVdr(VdrDocumentOrder orderBy) {
        if (orderBy != null) {
            for (ApiDocumentOrderVDR apiDocumentOrderVDR : ApiDocumentOrderVDR.values()) {
                if (orderBy.toString().equalsIgnoreCase(apiDocumentOrderVDR.toString())) {
                    return apiDocumentOrderVDR;
                }
            }
        }
        if (orderBy == VdrDocumentOrder.DOCUMENT_NAME) {
            return ApiDocumentOrderVDR.NAME;
        } else if (orderBy == VdrDocumentOrder.MODIFIED_DATE) {
            return ApiDocumentOrderVDR.LAST_UPDATED;
        }
        return null;
    }

    /**
     * Decodes first, so both the URL-encoded and the raw composite form are recognized; any string
     * containing CMIS_DELIMITER counts.
     */
    public static boolean isGuidCmis(String documentGuid) {
        if (documentGuid == null) {
            return false;
        }
        try {
            documentGuid = URLDecoder.decode(documentGuid, "utf-8");
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
            return false;
        }

        int index = documentGuid.indexOf(CMIS_DELIMITER);
        return index != -1;
    }

    /**
     * Returns the decoded path before CMIS_DELIMITER, e.g. "/a/b" from the example guid; without
     * the delimiter, or if decoding fails, the input comes back exactly as given, still encoded.
     */
    public static String getPathFromGuid(String documentGuid) {
        if (documentGuid == null) {
            return documentGuid;
        }
        String decodedGuid;
        try {
            decodedGuid = URLDecoder.decode(documentGuid, "utf-8");
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
            return documentGuid;
        }

        int index = decodedGuid.indexOf(CMIS_DELIMITER);
        if (index == -1) {
            // Returning the original rather than the decoded string is what lets isDocumentCmis
            // detect a plain id by equality.
            return documentGuid;
        }
        return decodedGuid.substring(0, index);
    }

    /**
     * Returns the decoded text after CMIS_DELIMITER, so "/a/b|Cmis-Room=X1" yields "X1"; expects a
     * non-null guid that contains the delimiter.
     */
    public static String getWorkspaceGuidFromDocumentGuid(String documentGuid) {
        try {
            documentGuid = URLDecoder.decode(documentGuid, "utf-8");
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
            return documentGuid;
        }

        // indexOf finds the delimiter's start, 4 in the example, and adding its 11 characters
        // gives 15, the first character of the workspace guid.
        int index = documentGuid.indexOf(CMIS_DELIMITER) + CMIS_DELIMITER.length();
        return documentGuid.substring(index);
    }

    /**
     * Looks up by uuid or id and parses the stored id as an int; an id that is not a decimal
     * integer makes parseInt throw NumberFormatException.
     */
    public static Integer getWorkspaceId(String workspaceUuid) {
        if (workspaceUuid == null) {
            return null;
        }
        WorkspaceInfoJson workspaceInfoJson = workspaceMap.get(workspaceUuid);
        if (workspaceInfoJson == null) {
            return null;
        }
        return Integer.parseInt(workspaceInfoJson.getId());
    }

    /**
     * For an external workspace returns the external id held in its external identifier; gives
     * null for an unknown key or a workspace of another kind.
     */
    public static String getWorkspaceCmisPath(String workspaceId) {
        if(workspaceMap == null){
            return null;
        }
        WorkspaceInfoJson workspaceInfoJson = workspaceMap.get(workspaceId);
        if(workspaceInfoJson == null){
            return null;
        }
        if(isWorkspaceCmis(workspaceInfoJson.getId())){
            return workspaceInfoJson.getExternalIdentifier().getExternalId();
        }
        return null;
    }

    /**
     * A document id is composite exactly when getPathFromGuid strips something from it, because
     * that method returns its input unchanged when no delimiter is found.
     */
    public static boolean isDocumentCmis(String documentId) {
        return documentId != null && !getPathFromGuid(documentId).equals(documentId);
    }

    /**
     * Returns the shared map itself, not a copy; what callers put into it is what the connector
     * lookups below read.
     */
    public static Map<String, ListExternalConnectorsResultJson> getExternalRepos() {
        return externalRepoNames;
    }

    public static String getExternalRepoName(String uuid) {
        ListExternalConnectorsResultJson externalConnectorsResultJson = externalRepoNames.get(uuid);
        if (externalConnectorsResultJson != null) {
            return externalConnectorsResultJson.getExternalRepositoryName();
        }
        return null;
    }

    /**
     * Scans every entry and compares repository names case-insensitively; if several connectors
     * share a name, the one visited last in HashMap order wins, and null means no match.
     */
    public static String getExternalUuid(String externalName) {
        String uuid = null;
        if (externalRepoNames != null) {
            Set<String> keys = externalRepoNames.keySet();
            for (String key : keys) {
                if (externalName.equalsIgnoreCase(externalRepoNames.get(key).getExternalRepositoryName())) {
                    uuid = key;
                }
            }
        }
        return uuid;
    }

    /**
     * An unknown uuid makes get return null, and the exception from calling the getter on it is
     * caught, so the method returns null.
     */
    public static ExternalRepositoryType getExternalRepoType(String uuid) {
        try {
            return externalRepoNames.get(uuid).getExternalRepositoryType();
        } catch (Exception e) {
            return null;
        }
    }

    public static ListExternalConnectorsResultJson getExternalRepo(String uuid) {
        try {
            return externalRepoNames.get(uuid);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * True only for a cached workspace whose external repository is DROPBOX; each step of the
     * chain is null-checked, so unknown or non-external workspaces give false.
     */
    public static boolean isDropbox(String workspaceGuid){
        WorkspaceInfoJson workspaceInfoJson = getWorkspace(workspaceGuid);
        return workspaceInfoJson != null && workspaceInfoJson.getExternalIdentifier() != null && workspaceInfoJson.getExternalIdentifier().getExternalRepository() != null && workspaceInfoJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.DROPBOX);
    }

}
