/*
 * Static helpers that the screens share. The workspace list in ValnoroSingleton is refreshed only
 * when listRoomsByType is asked for the full listing, and both updateWorkspacesInSingleton and
 * ensureWorkspaceInDb rely on that. ensureWorkspaceInDb first fetches a workspace into the cache
 * and only then reloads the singleton from it. getFilterTokens and getCleanSearchString use one
 * filter-token pattern, so they split a query the same way. The rest are stand-alone helpers:
 * checks on documents, permissions and policies, icon choice, small view and device utilities, and
 * one process-wide pending action held in a static field.
 */
package com.valnoro.android.utils;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ManageSentPermissionsActivity;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.OrganizationSyncPolicy;
import com.valnoro.android.model.PermissionsToUser;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: workspace lists in the singleton, icons, search filter
 * tokens, organization policies and small view utilities.
 */
public class ValnoroUtils {

    /** List ids of the drawer's mailbox views (used in place of a workspace id). */
    public static final String INBOX_ID = "-1";
    /**
     * These ids and INBOX_ID are recognised only by exact string equality in the mailbox tests
     * below; for example, isOutbox("-2") is true.
     */
    public static final String SENT_ID = "-2";
    public static final String OFFLINE_ID = "-3";
    public static final String FAVORITES_ID = "-4";
    public static final String RECENT_ID = "-5";
    public static final String PENDING_ACK_ID = "-6";
    /**
     * Passing this as the type behaves like null: the full listing is fetched and stored in the
     * singleton.
     */
    private static final String ALL_ROOMS = "all_rooms";
    /**
     * Group 1 is the filter name, made of word characters. Group 2 is either a quoted value, which
     * may hold spaces, or a run of non-space characters. Example: folder:"Q3 reports" budget
     * type:pdf yields (folder, Q3 reports) and (type, pdf) and leaves budget. An unclosed quote,
     * as in folder:"Q3, falls to the second alternative and gives the value Q3 once quotes are
     * stripped.
     */
    private static final Pattern FILTER_TOKEN = Pattern.compile("(\\w+):(\"[^\"]*\"|\\S+)");
    /**
     * These are the nine characters \ / : * ? " < > | that nameContainsSpecialCharacters rejects.
     */
    private static final String SPECIAL_CHARACTERS = "\\/:*?\"<>|";

    /**
     * This is passed to the icon lookups, but getIconResourceIDFromContentType picks its drawable
     * from the MIME group alone, so each size yields the same resource.
     */
    public enum DocumentIconSize { DOCUMENT_ICON_SMALL, DOCUMENT_ICON_MEDIUM, DOCUMENT_ICON_LARGE }

    /**
     * This is the result of checkOrgSyncPolicy. Size is tested before the name, so a file that
     * fails both reports ERROR_SIZE.
     */
    public enum ORG_POLICY_TEST_RESULT { OK, ERROR_SIZE, ERROR_FILE_NAME }

    /**
     * One pending action for the whole process. It stays until setActionToStartWith replaces it,
     * and both halves are untyped, so readers must know what was stored.
     */
    private static Pair<Object, Object> sActionToStartWith;

    /** Removes emoji and other symbols outside the basic planes from typed text. */
    public static class NoEmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                if (isEmojiChar(source.charAt(i))) {
                    changed = true;
                } else {
                    kept.append(source.charAt(i));
                }
            }
            // A plain String is returned only when something was dropped, so the source's spans
            // survive only when nothing is removed.
            return changed ? kept.toString() : null;
        }
    }

    /**
     * This works per UTF-16 unit. Both halves of a surrogate pair have type SURROGATE, so every
     * character outside the basic plane is treated as emoji, letters included. OTHER_SYMBOL
     * catches basic-plane symbols such as U+2600.
     */
    private static boolean isEmojiChar(char c) {
        int type = Character.getType(c);
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL;
    }

    public static boolean containsEmoji(String text) {
        // Null text counts as having no emoji; fileNameIsOK uses this test to reject names.
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (isEmojiChar(text.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------- workspaces and folders ----------------

    /**
     * The workspaces of the repository the drawer has selected, else all (the cache keeps a
     * repository's workspaces from its own listing).
     */
    public static ItemListJson listRoomsByType(ValnoRoApiClient client, boolean explicitOnly, boolean includeExternal,
                                               boolean includeTransient) throws ValnoroSDKException {
        DrawerItem selected = NavigationListAdapter.getItemSelected();
        // With no drawer selection, or a selection without an external repository id, null is
        // passed and the full listing is taken.
        return listRoomsByType(client, explicitOnly, includeExternal, includeTransient, selected == null ? null : selected.getExternalRepositoryId());
    }

    /**
     * The user's workspaces as listRooms selects them; with an external repository uuid as type,
     * those of that repository.
     */
    public static ItemListJson listRoomsByType(ValnoRoApiClient client, boolean explicitOnly, boolean includeExternal,
                                               boolean includeTransient, String type) throws ValnoroSDKException {
        // Only this branch stores the result in the singleton; a listing for one external
        // repository leaves the singleton's workspaces untouched.
        if (type == null || ALL_ROOMS.equals(type)) {
            ItemListJson rooms = client.listRooms(explicitOnly, includeExternal, includeTransient);
            storeWorkspaces(rooms);
            return rooms;
        }
        ListRoomsByTypeJson request = new ListRoomsByTypeJson();
        request.setExternalRepositoryUuid(type);
        return client.listRoomsByType(request);
    }

    public static ItemListJson listExternalRepositories(ValnoRoApiClient client, ListSimpleDataExternalRepositoriesSettingsJson request) throws ValnoroSDKException {
        return client.listExternalRepositoriesSimpleData(request);
    }

    /**
     * Reloads the external repositories into the singleton, from the server when fromServer, else
     * from the cache. False when they could not be read.
     */
    public static boolean updateExternalRepos(boolean fromServer) {
        try {
            // Any failure, a null manager included, is reported as false, and the singleton keeps
            // its previous repositories.
            ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager();
            if (manager == null) {
                return false;
            }
            ListSimpleDataExternalRepositoriesSettingsJson request = new ListSimpleDataExternalRepositoriesSettingsJson();
            // Every repository type is requested.
            request.setExternalRepositoryTypes(EnumSet.allOf(ExternalRepositoryType.class));
            // fromServer picks a client that syncs from the web and updates the cache; otherwise
            // the cache alone answers.
            ValnoRoApiClient client = fromServer ? manager.getSyncingWebAndUpdateCacheApiClient() : manager.getCacheOnlyApiClient();
            ValnoroSingleton.setExternalRepositories(listExternalRepositories(client, request));
            return true;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return false;
        }
    }

    public static boolean updateWorkspacesInSingleton(Context context, Account account) {
        // This overload reads the cache only and never asks the server.
        return updateWorkspacesInSingleton(context, account, false);
    }

    /**
     * Puts the account's workspaces (internal and external) from the cache into the singleton;
     * with fromServerIfEmpty an empty cache is filled from the server first.
     */
    public static boolean updateWorkspacesInSingleton(Context context, Account account, boolean fromServerIfEmpty) {
        try {
            ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
            // Passing ALL_ROOMS makes listRoomsByType store the list in the singleton as a side
            // effect. The flags ask for explicit workspaces only, no external ones, and transient
            // ones included.
            ItemListJson rooms = listRoomsByType(manager.getCacheOnlyApiClient(), true, false, true, ALL_ROOMS);
            // The server is tried only when the cache gave no items, the caller allowed it, and a
            // data network is up.
            if ((rooms == null || rooms.getItems() == null || rooms.getItems().isEmpty()) && fromServerIfEmpty
                    && NetworkHelper.isDataNetworkAvailable(context)) {
                rooms = listRoomsByType(manager.getSyncedCacheApiClient(), true, false, true, ALL_ROOMS);
            }
            // The result is true as soon as a list came back, even an empty one, so an empty cache
            // while offline still returns true. A null manager fails inside the try and gives
            // false.
            return rooms != null && rooms.getItems() != null;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return false;
        }
    }

    /** Puts the listed workspaces into the singleton; without a list nothing changes. */
    private static void storeWorkspaces(ItemListJson rooms) {
        // A null list leaves the singleton as it was, while an empty list replaces it with no
        // workspaces.
        if (rooms == null || rooms.getItems() == null) {
            return;
        }
        List<WorkspaceInfoJson> workspaces = new ArrayList<>();
        for (BaseJson item : rooms.getItems()) {
            // Items of any other JSON type in the listing are skipped.
            if (item instanceof WorkspaceInfoJson) {
                workspaces.add((WorkspaceInfoJson) item);
            }
        }
        ValnoroSingleton.setAllWorkspaces(workspaces);
    }

    /**
     * Makes sure the workspace is known locally (fetching it into the cache) and in the singleton.
     */
    public static void ensureWorkspaceInDb(String workspaceId, Context context, Account account) throws ValnoroSDKException {
        // Empty ids, and workspaces already in the singleton, cost no request.
        if (TextUtils.isEmpty(workspaceId) || ValnoroSingleton.getWorkspace(workspaceId) != null) {
            return;
        }
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        // Without a manager the method returns silently.
        if (manager != null) {
            // The result is discarded because the call is made for its side effect: the
            // synced-cache client writes the workspace to the cache, which the reload on the next
            // line then reads. Reversing the two steps would reload without the workspace. SDK
            // errors propagate to the caller.
            manager.getSyncedCacheApiClient().getWorkspaceInfo(workspaceId);
            updateWorkspacesInSingleton(context, account);
        }
    }

    public static void makeSureAllRelevantWorkspacesAreInDB(FolderAndDocumentList list, Context context, Account account) throws ValnoroSDKException {
        if (list == null || list.getItems() == null) {
            return;
        }
        // The first SDK error stops the loop. Items with an empty room are skipped inside
        // ensureWorkspaceInDb.
        for (FolderOrDocument fod : list.getItems()) {
            ensureWorkspaceInDb(fod.getRoom(), context, account);
        }
    }

    public static FolderJson getFolderInfoByUuids(String workspaceUuid, String folderUuid, Context context, Account account) {
        // This overload defaults to the server-backed client.
        return getFolderInfoByUuids(workspaceUuid, folderUuid, context, account, Boolean.FALSE);
    }

    /**
     * The folder, from the cache when cacheOnly, else from the server (updating the cache).
     */
    public static FolderJson getFolderInfoByUuids(String workspaceUuid, String folderUuid, Context context, Account account, Boolean cacheOnly) {
        GetFolderInfoJson request = new GetFolderInfoJson();
        request.setRoomGuid(workspaceUuid);
        request.setFolderGuid(folderUuid);
        try {
            ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
            // Boolean.TRUE.equals treats a null flag as false, which means the server. Any error,
            // a null manager included, is logged and gives null.
            return (Boolean.TRUE.equals(cacheOnly) ? manager.getCacheOnlyApiClient() : manager.getSyncedCacheApiClient()).getFolderInfo(request);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * The uuid of the folder with this id, from the cache; null when unknown.
     */
    public static String getFolderGuidFromId(String workspaceId, String folderId) {
        try {
            GetFolderInfoJson request = new GetFolderInfoJson();
            // Numeric ids are required. A value such as abc throws NumberFormatException, which is
            // caught below and gives null. Only the cache is asked.
            request.setRoomId(Integer.valueOf(workspaceId));
            request.setFolderId(Integer.valueOf(folderId));
            FolderJson folder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolderInfo(request);
            return folder == null ? null : folder.getUuid();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * Records in the local database that the document, its folder and workspace were just used
     * (their last_accessed time, which orders the recent lists).
     */
    public static void updateLastUsage(ValnoRoApiManager manager, String guid, String workspaceId, Integer folderId, String folderPath) {
        // Without a manager or a database nothing is written; the manager is only checked for
        // null.
        if (manager == null || ValnoRoComponentManager.getWdSQL() == null) {
            return;
        }
        try {
            net.sqlcipher.database.SQLiteDatabase db = ValnoRoComponentManager.getWdSQL().getWritableDatabase();
            android.content.ContentValues values = new android.content.ContentValues();
            // One timestamp serves all three rows, so they sort together in the recent lists.
            values.put("last_accessed", System.currentTimeMillis());
            // Each row is updated only when its id is given. An id with no matching row changes
            // nothing, and no row is inserted.
            if (guid != null) {
                db.update("file", values, "uuid = ?", new String[]{guid});
            }
            if (folderId != null) {
                db.update("folder", values, "id = ?", new String[]{String.valueOf(folderId)});
            }
            if (workspaceId != null) {
                db.update("workspace", values, "id = ?", new String[]{workspaceId});
            }
        } catch (Exception e) {
            // Errors are logged only; the caller is not told.
            WDLog.getLog().printStackTrace(e);
        }
    }

    // ---------------- mailbox views ----------------

    public static boolean isInbox(String workspaceId) { return INBOX_ID.equals(workspaceId); }
    public static boolean isOutbox(String workspaceId) { return SENT_ID.equals(workspaceId); }
    public static boolean isAllOfflineFilesOnly(String workspaceId) { return OFFLINE_ID.equals(workspaceId); }
    public static boolean isFavoriteFilesOnly(String workspaceId) { return FAVORITES_ID.equals(workspaceId); }
    public static boolean isRecentFilesOnly(String workspaceId) { return RECENT_ID.equals(workspaceId); }
    public static boolean isPendingAcknowledgementFilesOnly(String workspaceId) { return PENDING_ACK_ID.equals(workspaceId); }

    /** A document sent to the user: no workspace, and a sender other than the user. */
    public static boolean isInbox(FolderOrDocument fod) {
        // Example: a file with an empty room and a sender is in the inbox, and the same file with
        // no sender is in the outbox below. A folder counts only when its room is the mailbox id
        // itself.
        return fod != null && (isInbox(fod.getRoom()) || (TextUtils.isEmpty(fod.getRoom()) && !fod.isFolder() && fod.getSender() != null));
    }

    /** A document the user sent: no workspace and no sender. */
    public static boolean isOutbox(FolderOrDocument fod) {
        return fod != null && (isOutbox(fod.getRoom()) || (TextUtils.isEmpty(fod.getRoom()) && !fod.isFolder() && fod.getSender() == null));
    }

    /** A secure-transfer (exchange) file. */
    public static boolean isStmFile(FolderOrDocument fod) {
        // A null flag counts as false, which leaves the decision to the two mailbox tests.
        return fod != null && (Boolean.TRUE.equals(fod.isSecureTransferFile()) || isInbox(fod) || isOutbox(fod));
    }

    /**
     * Whether the file is locked; with byMe TRUE only by this account, FALSE only by another user,
     * null by anyone.
     */
    public static boolean isLockedBy(FolderOrDocument fod, Account account, Boolean byMe) {
        // Only a WDFile carries lock data, so folders and other items are never reported as
        // locked.
        if (!(fod instanceof WDFile)) {
            return false;
        }
        String locker = ((WDFile) fod).getDocumentJson().getLockingUserAddress();
        if (TextUtils.isEmpty(locker)) {
            return false;
        }
        // Example: with byMe FALSE but a null account the result is still true, just as with byMe
        // null; any locker is enough.
        if (byMe == null || account == null) {
            return true;
        }
        // The locker is matched against the account id ignoring case, or as a case-insensitive
        // prefix of the account name. Example: locker ab and account name abc-work count as mine.
        boolean mine = locker.equalsIgnoreCase(ValnoRoAccountManager.getAccountIdForAccount(account))
                || account.name.toLowerCase(Locale.US).startsWith(locker.toLowerCase(Locale.US));
        // byMe is unboxed here: TRUE asks for the user's own lock, FALSE for another user's lock.
        return byMe == mine;
    }

    public static String getPdfConversionStatus(FolderOrDocument fod) {
        // A null document and a null status both map to the not-supported constant, so callers
        // never see null.
        String status = fod == null ? null : fod.getPdfConversionStatus();
        return status == null ? FolderOrDocument.CONVERSION_STATUS_NOT_SUPPORTED : status;
    }

    // ---------------- roles, policies ----------------

    public static boolean userHasCapability(WorkspaceInfoJson workspace, WorkspaceCapabilityType capability) {
        // A workspace without a capability list has no capabilities.
        return workspace != null && workspace.getRoomCapabilities() != null && workspace.getRoomCapabilities().contains(capability);
    }

    public static boolean userHasAdmin(WorkspaceInfoJson workspace) {
        return workspace != null && workspace.getAccessLevel() == RoomAccessLevel.ADMIN;
    }

    public static boolean userHasAdminOrContrib(WorkspaceInfoJson workspace) {
        return workspace != null && (workspace.getAccessLevel() == RoomAccessLevel.ADMIN || workspace.getAccessLevel() == RoomAccessLevel.CONTRIBUTOR);
    }

    public static boolean userHasCapabilityAndAdminOrContrib(WorkspaceInfoJson workspace, WorkspaceCapabilityType capability) {
        // Both the capability and an admin or contributor level must hold.
        return userHasCapability(workspace, capability) && userHasAdminOrContrib(workspace);
    }

    public static boolean isExternalRepositoryStatusOK(WorkspaceInfoJson workspace) {
        // The status is OK when there is no workspace, when the workspace is not external, or when
        // an external one is not marked unauthenticated.
        return workspace == null || workspace.getExternalIdentifier() == null || !isExternalRepositoryNotAuthenticated(workspace);
    }

    public static boolean isExternalRepositoryNotAuthenticated(WorkspaceInfoJson workspace) {
        Object authenticated = workspace == null ? null : workspace.getMap().get("externalRepositoryAuthenticated");
        // Only an explicit Boolean false in the JSON map counts. A missing key, or the string
        // false, leaves the repository treated as authenticated.
        return workspace != null && workspace.getExternalIdentifier() != null && Boolean.FALSE.equals(authenticated);
    }

    /**
     * The organization's sharing flavour, from the signed-in user's abilities.
     */
    public static ManageSentPermissionsActivity.EnterpriseType getEnterpriseType() {
        // Without abilities or an exchanges policy the result defaults to Enterprise.
        if (ValnoroSingleton.abilities == null || ValnoroSingleton.abilities.getExchangesPolicy() == null) {
            return ManageSentPermissionsActivity.EnterpriseType.Enterprise;
        }
        return ValnoroSingleton.abilities.isSendFlavor() ? ManageSentPermissionsActivity.EnterpriseType.ES
                : ManageSentPermissionsActivity.EnterpriseType.Enterprise;
    }

    public static OrganizationPolicy getWorkspaceOrgPolicy(WorkspaceInfoJson workspace, UserDataJson user) {
        // The policy is built from the user's organization policy only. A null user gives a policy
        // made by the no-argument constructor.
        return user == null ? new OrganizationPolicy() : new OrganizationPolicy(user.getOrganizationPolicyJson());
    }

    /** The sync limits of the user's organization (also usable as its policy JSON). */
    public static OrganizationSyncPolicy getWorkspaceOrgSyncPolicy(UserDataJson user, WorkspaceInfoJson workspace) {
        // A null user passes null policy JSON to the constructor.
        return new OrganizationSyncPolicy(user == null ? null : user.getOrganizationPolicyJson());
    }

    public static ORG_POLICY_TEST_RESULT checkOrgSyncPolicy(OrganizationSyncPolicy policy, FolderOrDocument fod) {
        if (policy == null || fod == null) {
            // No policy or no document passes the check.
            return ORG_POLICY_TEST_RESULT.OK;
        }
        Long size = fod.getOriginalSize();
        // A limit of zero or less means no size limit, and an unknown size skips the check. The
        // long literals keep the product in long arithmetic; 4096 MB is 4294967296 bytes, which is
        // past the int range. Example: a 10 MB limit is 10485760 bytes, so a file of 10485761
        // bytes fails.
        if (policy.getMaxSizeMB() > 0 && size != null && size > policy.getMaxSizeMB() * 1024L * 1024L) {
            return ORG_POLICY_TEST_RESULT.ERROR_SIZE;
        }
        // After the size, the name must satisfy fileNameIsOK.
        if (!fileNameIsOK(fod.getName())) {
            return ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME;
        }
        return ORG_POLICY_TEST_RESULT.OK;
    }

    public static ORG_POLICY_TEST_RESULT checkOrgSyncPolicy(com.valnoro.api.sdk.json.OrganizationPolicyJson policy, FolderOrDocument fod) {
        // An argument that already is an OrganizationSyncPolicy is used as it is; any other
        // argument, null included, is wrapped.
        return checkOrgSyncPolicy(policy instanceof OrganizationSyncPolicy ? (OrganizationSyncPolicy) policy
                : new OrganizationSyncPolicy(policy), fod);
    }

    /**
     * Gives every template a displayed name: the localized one for full access, else the server's
     * name in words ("VIEW_ONLY" shows as "View only").
     */
    public static void UpdatePermissionTemplateNames(Context context, List templates) {
        if (templates == null) {
            return;
        }
        for (Object o : templates) {
            PermissionTemplateResponseJson template = (PermissionTemplateResponseJson) o;
            String name = template.getName();
            // Templates that already have a displayed name, or have no server name, are left
            // alone, so a second run changes nothing.
            if (!TextUtils.isEmpty(template.getDisplayedName()) || name == null) {
                continue;
            }
            // FULL_ACCESS is matched ignoring case and gets the localized string.
            if ("FULL_ACCESS".equalsIgnoreCase(name)) {
                template.setDisplayedName(context.getString(R.string.permission_full_access));
            } else {
                // Lower-casing follows the device locale.
                String words = name.replace('_', ' ').toLowerCase(Locale.getDefault());
                // Example: DOWNLOAD_PROTECTED becomes download protected and then Download
                // protected. An empty name stays empty.
                template.setDisplayedName(words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1));
            }
        }
    }

    /**
     * Index of the first template granting exactly these permissions (FULL_ACCESS whenever the
     * original may be downloaded); -1 when none fits.
     */
    public static int getPermissionTemplateIndex(List templates, Object permissions) {
        boolean[] p = permissionFlags(permissions);
        // The result is -1 when there is no list, or when the permissions object is of a type that
        // is not recognised.
        if (templates == null || p == null) {
            return -1;
        }
        for (int i = 0; i < templates.size(); i++) {
            PermissionTemplateResponseJson t = (PermissionTemplateResponseJson) templates.get(i);
            // The first match wins, so list order matters. Example: with templates [one with every
            // flag false, FULL_ACCESS] and permissions allowing only original download, the first
            // template differs on that flag, so the answer is 1.
            if ((p[1] && "FULL_ACCESS".equalsIgnoreCase(t.getName()))
                    || (t.isCanCopy() == p[0] && t.isCanDownloadOriginal() == p[1] && t.isCanDownloadProtected() == p[2]
                    && t.isCanEdit() == p[3] && t.isCanPrint() == p[4] && t.isProgrammaticAccess() == p[5]
                    && t.isSpotlight() == p[6])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * copy, download original, download protected, edit, print, programmatic access, spotlight.
     */
    private static boolean[] permissionFlags(Object permissions) {
        if (permissions instanceof PermissionsToUser) {
            PermissionsToUser p = (PermissionsToUser) permissions;
            // Each getter result goes through isTrue, so a null flag reads as false.
            return new boolean[]{isTrue(p.isCopy()), isTrue(p.isDownloadOriginal()), isTrue(p.isDownload()), isTrue(p.isEdit()),
                    isTrue(p.isPrint()), isTrue(p.isProgAccess()), isTrue(p.isSpotlight())};
        }
        if (permissions instanceof BaseJson) {
            java.util.Map<String, Object> m = ((BaseJson) permissions).getMap();
            // A nested permissions map takes precedence over the object's top-level keys.
            if (m.get("permissions") instanceof java.util.Map) {
                m = (java.util.Map<String, Object>) m.get("permissions");
            }
            return new boolean[]{isTrue(m.get("copy")), isTrue(m.get("downloadOriginal")), isTrue(m.get("download")),
                    isTrue(m.get("edit")), isTrue(m.get("print")), isTrue(m.get("progAccess")), isTrue(m.get("spotlight"))};
        }
        // Any other type gives null, which getPermissionTemplateIndex turns into -1.
        return null;
    }

    private static boolean isTrue(Object value) {
        // Only Boolean TRUE or the exact string true count; the string TRUE in capitals, and null,
        // read as false.
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    public static String getPermissionTemplateName(List templates, Object permissionsOrName) {
        // A string is taken as a server name and matched exactly, case included. The displayed
        // name is preferred, and an unknown name is returned unchanged.
        if (permissionsOrName instanceof String) {
            for (Object o : templates) {
                PermissionTemplateResponseJson t = (PermissionTemplateResponseJson) o;
                if (permissionsOrName.equals(t.getName())) {
                    return TextUtils.isEmpty(t.getDisplayedName()) ? t.getName() : t.getDisplayedName();
                }
            }
            return (String) permissionsOrName;
        }
        int index = getPermissionTemplateIndex(templates, permissionsOrName);
        // For a permissions object the server name is returned, not the displayed one, and null
        // when no template fits.
        return index < 0 ? null : ((PermissionTemplateResponseJson) templates.get(index)).getName();
    }

    // ---------------- files, names, MIME types, icons ----------------

    public static boolean nameContainsSpecialCharacters(String name) {
        if (name == null) {
            // A null name has no special characters.
            return false;
        }
        for (char c : SPECIAL_CHARACTERS.toCharArray()) {
            if (name.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean fileNameIsOK(String name) {
        // This rejects null, empty and blank names, any of the nine special characters, a leading
        // dot, and emoji. Example: report.pdf passes, while .hidden and a:b fail.
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim()) && !nameContainsSpecialCharacters(name)
                && !name.startsWith(".") && !containsEmoji(name);
    }

    public static MimeGroup getMimeGroupFromFilename(String filename) {
        return MimeMapper.getMimeGroup(MimeMapper.getMimeTypeFromFileName(filename));
    }

    public static MimeGroup getMimeGroupFromContentType(String contentType) {
        return MimeMapper.getMimeGroup(contentType);
    }

    public static boolean isSameOfficeType(String name1, String name2) {
        return getMimeGroupFromFilename(name1) == getMimeGroupFromFilename(name2);
    }

    public static int getIconResourceIDFromFileName(Context context, String filename, DocumentIconSize size) {
        return getIconResourceIDFromContentType(context, filename, null, size);
    }

    /**
     * The type icon of a file, from its content type or else its name.
     */
    public static int getIconResourceIDFromContentType(Context context, String filename, String contentType, DocumentIconSize size) {
        // A non-empty content type wins, and the file name is then ignored.
        MimeGroup group = TextUtils.isEmpty(contentType) ? getMimeGroupFromFilename(filename) : MimeMapper.getMimeGroup(contentType);
        // The size argument does not change the result: each group maps to a single drawable.
        switch (group) {
            case DOCUMENT:
                return R.drawable.file_docx_large;
            case SPREADSHEET:
                return R.drawable.file_xlsx_large;
            case PRESENTATION:
                return R.drawable.file_pptx_large;
            default:
                return R.drawable.file;
        }
    }

    /** As above; the flag (own permissions) has no icon of its own. */
    public static int getIconResourceIDFromContentType(Context context, String filename, String contentType, boolean ownPermissions) {
        return getIconResourceIDFromContentType(context, filename, contentType, DocumentIconSize.DOCUMENT_ICON_SMALL);
    }

    /** Whether the icon is a picture of the file itself rather than a type icon. */
    public static boolean isImageIcon(int resourceId) {
        // This is true for any resource other than the four type icons that
        // getIconResourceIDFromContentType returns, so the folder drawable also counts.
        return resourceId != R.drawable.file && resourceId != R.drawable.file_docx_large
                && resourceId != R.drawable.file_xlsx_large && resourceId != R.drawable.file_pptx_large;
    }

    public static int getIconForEntityType(EntityType entityType) {
        // A null type gives the user icon.
        return getIconForEntityType(entityType == null ? null : entityType.name());
    }

    public static int getIconForEntityType(String entityType) {
        if (entityType == null) {
            return R.drawable.permissions_user;
        }
        // Upper-casing with Locale.US keeps the match independent of the device language. Both AD
        // spellings map to one icon, and unknown types get the user icon.
        switch (entityType.toUpperCase(Locale.US)) {
            case "GROUP":
                return R.drawable.permissions_group;
            case "AD_GROUP":
            case "ACTIVE_DIRECTORY_GROUP":
                return R.drawable.permissions_ad_group;
            case "DOMAIN":
                return R.drawable.permissions_entire_domain;
            default:
                return R.drawable.permissions_user;
        }
    }

    private static ImageView firstImageView(LinearLayout layout) {
        // Only direct children are searched, and a null layout gives null.
        for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                return (ImageView) layout.getChildAt(i);
            }
        }
        return null;
    }

    /** Shows the folder icon in the layout (the first image in it). */
    public static void SetFolderIconResource(Context context, LinearLayout layout, boolean ownPermissions, String role,
                                             Collection<?> capabilities, boolean large, boolean sharedWithMe) {
        // This always sets the plain folder drawable; the permission, role, size and sharing
        // arguments do not change it. Without an image child nothing happens.
        ImageView icon = firstImageView(layout);
        if (icon != null) {
            icon.setImageResource(R.drawable.folder);
        }
    }

    public static void SetFolderIconResource(Context context, LinearLayout layout, boolean ownPermissions, String role,
                                             Collection<?> capabilities, boolean large, boolean sharedWithMe, boolean dropboxShared) {
        // dropboxShared is folded into sharedWithMe before forwarding.
        SetFolderIconResource(context, layout, ownPermissions, role, capabilities, large, sharedWithMe || dropboxShared);
    }

    public static void SetFolderIconResource(Context context, LinearLayout layout, boolean ownPermissions, String role,
                                             Collection<?> capabilities, boolean large, String workspaceId, boolean sharedWithMe) {
        // workspaceId is not passed on.
        SetFolderIconResource(context, layout, ownPermissions, role, capabilities, large, sharedWithMe);
    }

    public static void SetFolderIconResource(Context context, LinearLayout layout, boolean ownPermissions, String role,
                                             Collection<?> capabilities, boolean large, String workspaceId,
                                             boolean sharedWithMe, boolean dropboxShared) {
        SetFolderIconResource(context, layout, ownPermissions, role, capabilities, large, sharedWithMe || dropboxShared);
    }

    public static void SetWorkspaceIconResource(Context context, WorkspaceInfoJson workspace, LinearLayout layout,
                                                TextView roleText, String role, boolean large) {
        ImageView icon = firstImageView(layout);
        if (icon != null) {
            int res = R.drawable.workspace_admin;
            // External workspaces take the repository icon whatever their access level. Next come
            // contributor and viewer, and any other level, or a null workspace, keeps the admin
            // icon.
            if (workspace != null && workspace.getExternalIdentifier() != null) {
                res = R.drawable.workspace_left_pane_cmis;
            } else if (workspace != null && workspace.getAccessLevel() == RoomAccessLevel.CONTRIBUTOR) {
                res = R.drawable.contributor;
            } else if (workspace != null && workspace.getAccessLevel() == RoomAccessLevel.VIEWER) {
                res = R.drawable.visitor;
            }
            icon.setImageResource(res);
        }
        // The role text changes only when both the view and the text are given.
        if (roleText != null && role != null) {
            roleText.setText(role);
        }
    }

    /** Sets the workspace's icon; false when the workspace is not known locally (default icon). */
    public static boolean SetWorkspaceIconResource(String workspaceId, LinearLayout layout, Account account, Context context) {
        // An unknown workspace still gets the default admin icon, and the false return tells the
        // caller.
        WorkspaceInfoJson workspace = ValnoroSingleton.getWorkspace(workspaceId);
        SetWorkspaceIconResource(context, workspace, layout, null, null, false);
        return workspace != null;
    }

    public static Drawable addGrayscaleFilter(Drawable drawable, boolean gray) {
        if (drawable == null) {
            return null;
        }
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 maps every colour to grey.
            matrix.setSaturation(0);
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            // This clears any colour filter, including one set elsewhere. The same drawable
            // instance is modified and returned.
            drawable.clearColorFilter();
        }
        return drawable;
    }

    public static void setMenuIconState(boolean enabled, MenuItem item) {
        setMenuIconState(enabled, item, true);
    }

    public static void setMenuIconState(boolean enabled, MenuItem item, boolean visible) {
        if (item == null) {
            return;
        }
        item.setEnabled(enabled);
        item.setVisible(visible);
        if (item.getIcon() != null) {
            // mutate gives this icon its own state, so the alpha does not spread to other uses of
            // the same resource. 100 of 255 is about 39 percent opacity when disabled.
            item.getIcon().mutate().setAlpha(enabled ? 255 : 100);
        }
    }

    public static void showDisabledSwitchWithColor(SwitchCompat switchCompat, Context context) {
        if (switchCompat != null) {
            // The switch is disabled and made half transparent; the context is not used.
            switchCompat.setEnabled(false);
            switchCompat.setAlpha(0.5f);
        }
    }

    // ---------------- search ----------------

    public static String getFilterNameFromSearchFilter(Context context, SearchFilter filter) {
        // Example: FOLDER gives folder, the label folder:, and the hint of the search text
        // followed by (folder:). The lower-case name is made only of word characters, so a typed
        // label parses back through FILTER_TOKEN.
        return filter.name().toLowerCase(Locale.US);
    }

    public static String getLabelStringFromSearchFilter(Context context, SearchFilter filter) {
        return getFilterNameFromSearchFilter(context, filter) + ":";
    }

    public static String getFilterHintFromSearchFilter(Context context, SearchFilter filter) {
        return context.getString(R.string.search_hint) + " (" + getLabelStringFromSearchFilter(context, filter) + ")";
    }

    public static int getIconResourceIDFromSearchFilter(SearchFilter filter) {
        // FROM, TO and BY share the user icon, and any filter not listed gets the file icon.
        switch (filter) {
            case FOLDER:
                return R.drawable.folder;
            case WORKSPACE:
                return R.drawable.workspace_admin;
            case FROM:
            case TO:
            case BY:
                return R.drawable.permissions_user;
            default:
                return R.drawable.file;
        }
    }

    /** The "name:value" tokens of a search query. */
    public static List<FilterToken> getFilterTokens(Context context, String query) {
        List<FilterToken> tokens = new ArrayList<>();
        if (query != null) {
            Matcher matcher = FILTER_TOKEN.matcher(query);
            while (matcher.find()) {
                // Quotes are stripped from the value only, and tokens keep their order in the
                // query.
                tokens.add(new FilterToken(matcher.group(1), matcher.group(2).replace("\"", "")));
            }
        }
        return tokens;
    }

    /** The query without its filter tokens. */
    public static String getCleanSearchString(String query, List<FilterToken> tokens) {
        // This removes every match of the pattern rather than the given tokens, then trims and
        // collapses whitespace. Example: folder:"Q3 reports"  budget  gives budget.
        return query == null ? null : FILTER_TOKEN.matcher(query).replaceAll("").trim().replaceAll("\\s+", " ");
    }

    /**
     * The text with every occurrence of each word of toBold set bold; second is whether all
     * words were found.
     */
    public static Pair<SpannableString, Boolean> getHighlightedString(Context context, SpannableString text, String toBold, boolean matchAll) {
        boolean allFound = true;
        // Null text or an empty toBold returns the input with true.
        if (text != null && !TextUtils.isEmpty(toBold)) {
            String lower = text.toString().toLowerCase(Locale.getDefault());
            // Both sides are lower-cased in the device locale, so matching ignores case. A blank
            // toBold made only of spaces trims to one empty word; indexOf finds it at 0, so
            // allFound stays true, and the empty check below keeps the loop from spinning.
            for (String word : toBold.toLowerCase(Locale.getDefault()).trim().split("\\s+")) {
                int from = 0;
                int at = lower.indexOf(word, from);
                if (at < 0) {
                    allFound = false;
                }
                // Every non-overlapping occurrence is made bold. Example: text Budget budget plan
                // with toBold budget memo bolds both Budget words and returns false, since memo is
                // absent.
                while (!word.isEmpty() && at >= 0) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), at, at + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    from = at + word.length();
                    at = lower.indexOf(word, from);
                }
            }
        }
        return new Pair<>(text, allFound);
    }

    // ---------------- devices, keyboard, intents ----------------

    public static boolean isTablet(Context context) {
        // Large and extra-large screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Nothing happens when no view has focus, since the window token comes from the focused
        // view.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity, EditText editText) {
        // Focus comes first because showSoftInput acts on the focused view.
        editText.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT, which
        // are the ones an implicit startActivity can reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** True when the user allows transfers on Wi-Fi only and no Wi-Fi is connected. */
    public static boolean shouldRestrictInternetDataTransfer(Context context) {
        // The preference defaults to true, so a missing setting means Wi-Fi only.
        if (!ValnoroSDKUtils.getSharedPreferences(context).getBoolean("download_only_via_wifi", true)) {
            return false;
        }
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as restricted, and so does any type other than Wi-Fi, such as
        // mobile data or Ethernet.
        return info == null || info.getType() != android.net.ConnectivityManager.TYPE_WIFI;
    }

    /** Shows the help popup (opened from the anchor button) below dropDownView, offset pixels lower. */
    public static void showListPopupAsDropDown(View anchor, PopupWindow popup, View dropDownView, int offset) {
        // The popup is offset only vertically, and the anchor argument is not used.
        popup.showAsDropDown(dropDownView, 0, offset);
    }

    public static void radioGroupCheckButtonById(RadioGroup group, int id) {
        // The button is checked only when a view with that id exists under the group; otherwise
        // the selection is left unchanged.
        if (group != null && group.findViewById(id) != null) {
            group.check(id);
        }
    }

    public static Pair<Object, Object> getActionToStartWith() {
        return sActionToStartWith;
    }

    public static void setActionToStartWith(Pair<Object, Object> action) {
        // This replaces any earlier action, and passing null clears it.
        sActionToStartWith = action;
    }
}
