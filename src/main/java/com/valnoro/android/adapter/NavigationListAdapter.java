/*
 * Builds the drawer's items from server-dependent values and the SDK's external repository list,
 * and keeps both the items and the selection in static fields shared by every instance. updateList
 * rebuilds the items and moves the selection to the matching new item; openExchangeOrFilter, run
 * from a row click, sets the selection and opens the matching screen. The workspace helpers map a
 * workspace to the drawer item of its repository, which is used to select it and to give its icon
 * and name.
 */
package com.valnoro.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.PermissionRequestsListActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.activity.base.AbstractBaseDrawerActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.DrawerItem.DrawerItemType;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's navigation list: home, workspaces, the exchange lists, the filtered lists, permission
 * requests and one item per external repository. The selected item is static, so every list activity
 * sees the same selection.
 */
public class NavigationListAdapter extends BaseAdapter {

    /**
     * Static, so a selection made in one activity is seen by the next; compared by identity with
     * the items in sItems.
     */
    private static DrawerItem sItemSelected;
    /**
     * Empty until the first updateList, so getInitialItem returns null before that.
     */
    private static List<DrawerItem> sItems = new ArrayList<>();

    private final AbstractBaseDrawerActivity mActivity;
    /**
     * Last non-null user data, passed on to the screens this adapter opens.
     */
    private UserDataJson mUserData;

    public NavigationListAdapter(AbstractBaseDrawerActivity activity) {
        mActivity = activity;
    }

    /**
     * Rebuilds the items. External repositories come from the list the SDK holds.
     */
    public void updateList(UserDataJson userData) {
        // A null argument keeps the user data from earlier.
        if (userData != null)
            mUserData = userData;
        List<DrawerItem> items = new ArrayList<>();
        // Home is first only when the server provides it, so the first item is home or else
        // workspaces.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.HOME) != null)
            items.add(new DrawerItem(DrawerItemType.HOME, mActivity.getString(R.string.drawer_home), null));
        items.add(new DrawerItem(DrawerItemType.VALNORO, mActivity.getString(R.string.workspaces), null));
        // Repositories come right after workspaces, in the iteration order of the SDK's map.
        if (ValnoroSdkCmis.getExternalRepos() != null) {
            for (ListExternalConnectorsResultJson repo : ValnoroSdkCmis.getExternalRepos().values()) {
                items.add(new DrawerItem(getDrawerType(repo), repo.getExternalRepositoryName(), repo.getExternalRepositoryUuid()));
            }
        }
        items.add(new DrawerItem(DrawerItemType.INBOX, mActivity.getString(R.string.inbox), null));
        items.add(new DrawerItem(DrawerItemType.SENT_ITEMS, mActivity.getString(R.string.sent_items), null));
        items.add(new DrawerItem(DrawerItemType.SAVED_FOR_OFFLINE, mActivity.getString(R.string.drawer_saved_for_offline), null));
        items.add(new DrawerItem(DrawerItemType.FAVORITES, mActivity.getString(R.string.favorites), null));
        items.add(new DrawerItem(DrawerItemType.RECENT_ITEMS, mActivity.getString(R.string.recent_items), null));
        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null)
            items.add(new DrawerItem(DrawerItemType.PENDING_ACKNOWLEDGEMENT, mActivity.getString(R.string.pending_acknowledgement), null));
        if (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_REQUESTS) != null)
            items.add(new DrawerItem(DrawerItemType.PERMISSION_REQUESTS, mActivity.getString(R.string.permission_requests), null));
        // The list is replaced as a whole, so the old selected object is no longer in it and must
        // be looked up again.
        sItems = items;
        // keep the selection on the rebuilt item of the same place
        if (sItemSelected != null)
            sItemSelected = findItem(sItemSelected.getItemType(), sItemSelected.getExternalRepositoryId());
        // When the place no longer exists, such as a repository that was removed, the first item
        // is selected.
        if (sItemSelected == null)
            resetItemSelected();
        notifyDataSetChanged();
    }

    private static DrawerItemType getDrawerType(ListExternalConnectorsResultJson repo) {
        // No type means CMIS and both SharePoint types share one item type; any other type maps by
        // enum name, and valueOf throws IllegalArgumentException when no DrawerItemType has that
        // name.
        if (repo.getExternalRepositoryType() == null)
            return DrawerItemType.CMIS;
        switch (repo.getExternalRepositoryType()) {
            case SHAREPOINT:
            case SHAREPOINT_V30:
                return DrawerItemType.SHAREPOINT;
            default:
                return DrawerItemType.valueOf(repo.getExternalRepositoryType().name());
        }
    }

    private static DrawerItem findItem(DrawerItemType type, String externalRepositoryId) {
        for (DrawerItem item : sItems) {
            // A null repository id matches the first item of the type; otherwise the ids must be
            // equal.
            if (item.getItemType() == type && (externalRepositoryId == null || externalRepositoryId.equals(item.getExternalRepositoryId())))
                return item;
        }
        return null;
    }

    private static DrawerItem getInitialItem() {
        return sItems.isEmpty() ? null : sItems.get(0);
    }

    public static DrawerItem getItemSelected() {
        return sItemSelected;
    }

    /** Selects the first item (home when the server has it, else the workspaces). */
    public static void resetItemSelected() {
        sItemSelected = getInitialItem();
    }

    public static void clearSelections() {
        sItemSelected = null;
    }

    /** Selects the app's own workspaces item, skipping home. */
    public static void openNonHomeInitialWorkspace() {
        DrawerItem item = findItem(DrawerItemType.VALNORO, null);
        // Falls back to the first item when there is no workspaces item.
        sItemSelected = item != null ? item : getInitialItem();
    }

    public boolean isInitialItemSelected() {
        DrawerItem initial = getInitialItem();
        // Also true when nothing is selected or the list is empty; the check is by identity.
        return sItemSelected == null || initial == null || sItemSelected == initial;
    }

    public void setCurrentLocation(DrawerItem item) {
        sItemSelected = item;
        notifyDataSetChanged();
    }

    private DrawerItem getWorkspaceItem(WorkspaceInfoJson workspace) {
        DrawerItem item = null;
        if (workspace != null && workspace.getExternalIdentifier() != null)
            item = findItem(getDrawerTypeOfRepo(workspace.getExternalIdentifier().getExternalRepositoryUuid()), workspace.getExternalIdentifier().getExternalRepositoryUuid());
        return item != null ? item : findItem(DrawerItemType.VALNORO, null);
    }

    private static DrawerItemType getDrawerTypeOfRepo(String repoUuid) {
        ListExternalConnectorsResultJson repo = ValnoroSdkCmis.getExternalRepo(repoUuid);
        return repo == null ? DrawerItemType.VALNORO : getDrawerType(repo);
    }

    /** Selects the drawer item of the repository that holds the workspace. */
    public void setWorkspaces(WorkspaceInfoJson workspace) {
        setCurrentLocation(getWorkspaceItem(workspace));
    }

    public int getWorkspacesIcon(WorkspaceInfoJson workspace) {
        DrawerItem item = getWorkspaceItem(workspace);
        // With no item at all, the workspaces icon is used.
        return getIcon(item == null ? DrawerItemType.VALNORO : item.getItemType());
    }

    public String getWorkspacesName(WorkspaceInfoJson workspace) {
        DrawerItem item = getWorkspaceItem(workspace);
        // With no item at all, the generic workspaces title is used.
        return item == null ? mActivity.getString(R.string.workspaces) : item.getDisplayName();
    }

    private static int getIcon(DrawerItemType type) {
        // VALNORO and any type not listed get the group icon.
        switch (type) {
            case HOME: return R.drawable.wd_ic_timetable_black_24dp;
            case INBOX: return R.drawable.inbox;
            case SENT_ITEMS: return R.drawable.sent;
            case SAVED_FOR_OFFLINE: return R.drawable.wd_ic_airplane_black_48dp;
            case FAVORITES: return R.drawable.wd_ic_star_black_48dp;
            case RECENT_ITEMS: return R.drawable.wd_ic_clock_outline_black_48dp;
            case PENDING_ACKNOWLEDGEMENT: return R.drawable.wd_ic_playlist_check_black_48dp;
            case PERMISSION_REQUESTS: return R.drawable.wd_ic_person_add_black_24dp;
            case SHAREPOINT: case GEMS_SHAREPOINT: return R.drawable.workspace_left_pane_sharepoint;
            case GEMS_SHAREPOINT_ONLINE: return R.drawable.wd_workspace_left_pane_sharepoint_online;
            case GEMS_ONE_DRIVE: return R.drawable.wd_ic_onedrive_black_24dp;
            case IMANAGE: case IMANAGE_CLOUD: return R.drawable.wd_workspace_left_pane_imanage;
            case CMIS: case GEMS_CMIS: case GEMS_CMIS_ONLINE: case GEMS_CIFS: case DROPBOX: return R.drawable.workspace_left_pane_cmis;
            default: return R.drawable.wd_ic_group_black_24dp;
        }
    }

    public void openWorkspaceOrFilter(DrawerItemType type) {
        // The first item of the type is opened; nothing happens when the type is not in the list,
        // for example when the server turned that list off.
        DrawerItem item = findItem(type, null);
        if (item != null)
            openExchangeOrFilter(item);
    }

    /**
     * Opens what the item stands for: the home page, the workspace list filtered to a repository,
     * one of the exchange or filtered document lists, or the permission requests.
     */
    public void openExchangeOrFilter(DrawerItem item) {
        // The selection is set and redrawn before the new screen starts.
        sItemSelected = item;
        notifyDataSetChanged();
        switch (item.getItemType()) {
            case HOME:
                // No new home page is started when already on it.
                if (!(mActivity instanceof HomePageActivity))
                    startTopActivity(new Intent(mActivity, HomePageActivity.class));
                break;
            case INBOX:
                openDocumentList(ValnoroUtils.INBOX_ID, item);
                break;
            case SENT_ITEMS:
                openDocumentList(ValnoroUtils.SENT_ID, item);
                break;
            case SAVED_FOR_OFFLINE:
                openDocumentList(ValnoroUtils.OFFLINE_ID, item);
                break;
            case FAVORITES:
                openDocumentList(ValnoroUtils.FAVORITES_ID, item);
                break;
            case RECENT_ITEMS:
                openDocumentList(ValnoroUtils.RECENT_ID, item);
                break;
            case PENDING_ACKNOWLEDGEMENT:
                openDocumentList(ValnoroUtils.PENDING_ACK_ID, item);
                break;
            case PERMISSION_REQUESTS:
                mActivity.startActivity(new Intent(mActivity, PermissionRequestsListActivity.class));
                break;
            // Covers workspaces and every external repository: the workspace list applies the
            // filter in place, and any other activity starts the workspace list.
            default:
                if (mActivity instanceof WorkspaceListActivity) {
                    ((WorkspaceListActivity) mActivity).applyWorkspaceFilter(item);
                } else {
                    startTopActivity(new Intent(mActivity, WorkspaceListActivity.class));
                }
                break;
        }
    }

    private void openDocumentList(String listId, DrawerItem item) {
        FolderAndDocumentListActivity.startActivity(mActivity, listId, null, null, item.getDisplayName(), null, null, mUserData, false, false);
    }

    private void startTopActivity(Intent intent) {
        // The active account and, when known, the user data travel with the intent.
        intent.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(mActivity));
        if (mUserData != null)
            intent.putExtra("user_detail", mUserData);
        // CLEAR_TOP reuses the activity of that class if it is already in the task instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        // The current activity is finished unless it is a root activity other than the home page
        // or workspace list.
        if (!mActivity.isRoot() || mActivity instanceof HomePageActivity || mActivity instanceof WorkspaceListActivity)
            mActivity.finish();
    }

    @Override
    public int getCount() {
        return sItems.size();
    }

    @Override
    public Object getItem(int position) {
        return sItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.navigation_row, parent, false);
        final DrawerItem item = sItems.get(position);
        ((ImageView) convertView.findViewById(R.id.nav_row_icon)).setImageResource(getIcon(item.getItemType()));
        ((TextView) convertView.findViewById(R.id.nav_row_title)).setText(item.getDisplayName());
        // The row holding the selected object is highlighted; 0 clears the color a recycled row
        // may still carry.
        convertView.setBackgroundColor(item == sItemSelected ? mActivity.getResources().getColor(R.color.color_yellow_light) : 0);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes before navigation starts.
                mActivity.closeDrawer();
                openExchangeOrFilter(item);
            }
        });
        return convertView;
    }
}
