/*
 * Holds per-user data in static fields so screens can read it without passing it around. Workspace
 * reads and writes go to ValnoroSdkCmis. External repositories are written into the map that
 * ValnoroSdkCmis.getExternalRepos returns, so the SDK sees the same data. Workspace roles are kept
 * here in a list that is replaced whole on each set; lookups scan it by name, acronym or uuid, and
 * built-in roles are found by name prefix. Only the temp storage map belongs to the single
 * instance; the rest is static.
 */
package com.valnoro.android.api;

import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.ListExternalRepositorySimpleDataResultJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.UserAbilitiesJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State the screens share for the signed-in user: the workspaces (kept in ValnoroSdkCmis, which
 * resolves ids and uuids), the external repositories, the organization's workspace roles and the
 * user's abilities, plus a scratch map for handing large objects between screens.
 */
public class ValnoroSingleton {

    /**
     * Created eagerly, so getInstance needs no locking and always returns the same object.
     */
    private static final ValnoroSingleton INSTANCE = new ValnoroSingleton();

    public static UserAbilitiesJson abilities;
    public static boolean bDeniedUserDialogIsShown;

    private static String accessToken;
    /**
     * Starts empty rather than null, so role lookups can iterate before any roles are loaded.
     */
    private static List<ListOrganizationWorkspaceRolesResponseJson> workspaceRoles = new ArrayList<>();

    /**
     * A plain HashMap shared by every holder of the instance; an entry stays until someone removes
     * it.
     */
    private final Map<String, Object> mTempStorage = new HashMap<>();

    public static ValnoroSingleton getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getTempStorage() {
        return mTempStorage;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static List<WorkspaceInfoJson> getAllWorkspaces() {
        return ValnoroSdkCmis.getAllWorkspaces();
    }

    public static void setAllWorkspaces(List<WorkspaceInfoJson> workspaces) {
        ValnoroSdkCmis.setAllWorkspaces(workspaces);
    }

    /**
     * By workspace id or uuid; null when unknown.
     */
    public static WorkspaceInfoJson getWorkspace(String workspaceId) {
        // A null id returns null here and is never passed to the SDK lookup.
        return workspaceId == null ? null : ValnoroSdkCmis.getWorkspace(workspaceId);
    }

    /**
     * Replaces the known external repositories (by uuid); null clears them.
     */
    public static void setExternalRepositories(ItemListJson repositories) {
        // The SDK's own map is cleared and refilled in place. Clearing first means null input
        // leaves no repositories.
        Map<String, ListExternalConnectorsResultJson> repos = ValnoroSdkCmis.getExternalRepos();
        repos.clear();
        if (repositories == null || repositories.getItems() == null) {
            return;
        }
        for (BaseJson item : repositories.getItems()) {
            ListExternalConnectorsResultJson connector;
            // Both known item types end up as connectors. The simple-data form is copied field by
            // field (type, uuid, name, inbound) into a new connector, and any other item type is
            // skipped.
            if (item instanceof ListExternalConnectorsResultJson) {
                connector = (ListExternalConnectorsResultJson) item;
            } else if (item instanceof ListExternalRepositorySimpleDataResultJson) {
                ListExternalRepositorySimpleDataResultJson data = (ListExternalRepositorySimpleDataResultJson) item;
                connector = new ListExternalConnectorsResultJson();
                connector.setExternalRepositoryType(data.getExternalRepositoryType());
                connector.setExternalRepositoryUuid(data.getExternalRepositoryUuid());
                connector.setExternalRepositoryName(data.getExternalRepositoryName());
                connector.setIsInbound(data.getIsInbound());
            } else {
                continue;
            }
            // Keyed by uuid, so of two items with the same uuid only the later one stays.
            repos.put(connector.getExternalRepositoryUuid(), connector);
        }
    }

    public static void setOrganizationWorkspaceRoles(ItemListJson roles) {
        List<ListOrganizationWorkspaceRolesResponseJson> list = new ArrayList<>();
        if (roles != null && roles.getItems() != null) {
            for (BaseJson item : roles.getItems()) {
                // Every item is cast, and an item of another type throws ClassCastException.
                // Because the field is assigned only after the loop, the old roles stay in that
                // case.
                list.add((ListOrganizationWorkspaceRolesResponseJson) item);
            }
        }
        // A new list is swapped in, so a caller still holding the list from an earlier
        // getWorkspaceRoles keeps seeing the old roles.
        workspaceRoles = list;
    }

    public static List<ListOrganizationWorkspaceRolesResponseJson> getWorkspaceRoles() {
        return workspaceRoles;
    }

    public static ListOrganizationWorkspaceRolesResponseJson getWorkspaceRoleByName(String name) {
        return getWorkspaceRoleByName(name, false);
    }

    /**
     * The role with this name (or acronym or uuid); when none matches, the visitor role if
     * visitorWhenUnknown, else null.
     */
    public static ListOrganizationWorkspaceRolesResponseJson getWorkspaceRoleByName(String name, boolean visitorWhenUnknown) {
        if (name != null) {
            for (ListOrganizationWorkspaceRolesResponseJson role : workspaceRoles) {
                // Name and acronym compare ignoring case, the uuid compares exactly, and the first
                // match in list order wins.
                if (name.equalsIgnoreCase(role.getName()) || name.equalsIgnoreCase(role.getAcronym())
                        || name.equals(role.getUuid())) {
                    return role;
                }
            }
        }
        return visitorWhenUnknown ? getVisitorWorkspaceRole() : null;
    }

    private static ListOrganizationWorkspaceRolesResponseJson getBuiltInRole(String prefix) {
        for (ListOrganizationWorkspaceRolesResponseJson role : workspaceRoles) {
            // A role counts as built in unless getIsBuiltIn is exactly FALSE, so a null flag still
            // qualifies. The lowercased name must start with the prefix, e.g. "Administrator"
            // matches "admin"; the first such role in list order is returned.
            if (!Boolean.FALSE.equals(role.getIsBuiltIn()) && role.getName() != null
                    && role.getName().toLowerCase().startsWith(prefix)) {
                return role;
            }
        }
        return null;
    }

    public static ListOrganizationWorkspaceRolesResponseJson getAdminWorkspaceRole() {
        return getBuiltInRole("admin");
    }

    public static ListOrganizationWorkspaceRolesResponseJson getContributorWorkspaceRole() {
        return getBuiltInRole("contributor");
    }

    public static ListOrganizationWorkspaceRolesResponseJson getVisitorWorkspaceRole() {
        return getBuiltInRole("visitor");
    }
}
