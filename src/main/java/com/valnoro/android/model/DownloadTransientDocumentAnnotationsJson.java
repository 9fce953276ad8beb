/*
 * Request body naming one document by workspace guid and path, with the addresses of the users
 * whose annotations should be downloaded for it. Plain setters fill it before sending.
 */
package com.valnoro.android.model;

import java.util.List;

public class DownloadTransientDocumentAnnotationsJson extends BaseModel {

    private String workspaceGuid;
    private String path;
    /**
     * One address per annotating user; the setter stores the given list itself, without copying
     * it.
     */
    private List<String> userAddressesAnnotationsToDownload;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getUserAddressesAnnotationsToDownload() {
        return userAddressesAnnotationsToDownload;
    }

    public void setUserAddressesAnnotationsToDownload(List<String> userAddressesAnnotationsToDownload) {
        this.userAddressesAnnotationsToDownload = userAddressesAnnotationsToDownload;
    }
}
