/*
 * Holds a list of UpdatedWorkspaceFolderDataJson records on a BaseJson subclass; the getter
 * returns exactly the reference the setter stored, with no copying.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class UpdatedWorkspaceFoldersJson extends BaseJson {
    private List<UpdatedWorkspaceFolderDataJson> updatedWorkspacesData;

    public List<UpdatedWorkspaceFolderDataJson> getUpdatedWorkspacesData()
    {
        return updatedWorkspacesData;
    }

    public void setUpdatedWorkspacesData(List<UpdatedWorkspaceFolderDataJson> updatedWorkspacesData)
    {
        this.updatedWorkspacesData = updatedWorkspacesData;
    }
}
