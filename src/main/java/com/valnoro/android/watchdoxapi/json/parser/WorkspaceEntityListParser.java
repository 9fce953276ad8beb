/*
 * Converts a JSON items array into a WorkspaceEntityList and leaves out entries marked revoked or
 * rejected by the sharing setting. An element is either a plain entity or a wrapper holding
 * permissions and a nested permittedEntity. parseWorkspaceEntity unwraps a wrapper and checks it
 * against the server dependent group sharing value. It then copies identifier, type, name and
 * address.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.Consts;
import com.valnoro.android.model.WorkspaceEntity;
import com.valnoro.android.model.WorkspaceEntityList;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkspaceEntityListParser {
    public static WorkspaceEntityList parse(String jsonStr) throws org.json.JSONException {
        if (jsonStr == null)
            return  null;


        final JSONObject json = new JSONObject(jsonStr);
        return parseWorkspaceEntities(json);

    }

    private static WorkspaceEntityList parseWorkspaceEntities(JSONObject json) throws org.json.JSONException {
        List<WorkspaceEntity> workspaceEntities = new ArrayList<WorkspaceEntity>();
        if (json.has("items")) {
            JSONArray items = json.getJSONArray("items");
            int entityCount = items.length();

            for (int i = 0; i < entityCount; i++) {
                WorkspaceEntity we = parseWorkspaceEntity(items.getJSONObject(i));
                // A rejected entry comes back as null and a revoked one carries the flag, so
                // neither is added.
                if (we != null && !we.isAccessRevoked())
                    workspaceEntities.add(we);
            }
        }

        return new WorkspaceEntityList(workspaceEntities);
    }

    private static WorkspaceEntity parseWorkspaceEntity(JSONObject json) throws org.json.JSONException {
        WorkspaceEntity entity = new WorkspaceEntity();
        boolean fromComplexType = false;
        // The revoked flag is read from the outer wrapper before newJson is swapped for the nested
        // permittedEntity, whose fields are the ones copied below.
        JSONObject newJson = json;
        if(newJson.has("permittedEntity")) {
            if (newJson.has("permissions")) {
                JSONObject permissions = newJson.getJSONObject("permissions");
                if (permissions != null) {
                    if(permissions.has("revoked"))
                        entity.setAccessRevoked(permissions.getBoolean("revoked"));
                }
            }
            fromComplexType = true;
            newJson = newJson.getJSONObject("permittedEntity");
        }

        json = newJson;
        if(json==null)
            return  null;

        // Example: when the setting is absent or "false", a wrapped entry whose entityType is not
        // GROUP is dropped. A plain entry of the same type is kept because fromComplexType is
        // false. Any value other than case-insensitive "true" counts as disabled.
        String shareWithGroups = ServerDependentValues.getValue(ServerDependentValues.Value.SHARE_WITH_AD_GROUPS);
        // unless sharing with AD groups is enabled, a typed permitted entity is kept only when it is a group
        if(((shareWithGroups==null) || ("true".compareToIgnoreCase(shareWithGroups)!=0)) && (fromComplexType && json.has("entityType")) && ((Consts.RoomEntityType.valueOf(json.getString("entityType")) != Consts.RoomEntityType.GROUP)))
            return null;

        if(json.has("identifier"))
            entity.setID(json.getString("identifier"));

        // Enum.valueOf throws IllegalArgumentException, not JSONException, for an entityType
        // string that names no RoomEntityType constant.
        if(json.has("entityType"))
            entity.setEntityType(Consts.RoomEntityType.valueOf(json.getString("entityType")));

        if(json.has("name"))
            entity.setName(json.getString("name"));
        if(json.has("address"))
            entity.setEmail(json.getString("address"));

        return entity;
    }
}
