/*
 * Lists the entities of a workspace, folder or document from one of two sources: mPermitted, the
 * aggregated permission details, or mEntities, the workspace's entities. mShowPermitted chooses
 * the source and applyFilter rebuilds mShown from it using the lower-cased query in mFilter;
 * getView tells the two row kinds apart by class. The static AddNoAccessGroups can pad a
 * permission list with entries that carry no permissions, and getView shows those as no access.
 */
package com.valnoro.android.adapter;

import android.accounts.Account;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.ListPermittedGroupsActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.EntityInRoomResponseJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The groups, users and domains of a workspace, folder or document: either those holding
 * permissions here ("permitted") or every entity of the workspace. A row's menu offers the
 * actions ListPermittedGroupsActivity handles.
 */
public class ListPermittedGroupsAdapter extends BaseAdapter {

    private final ListPermittedGroupsActivity mActivity;
    private final List mTemplates;
    /**
     * Rows shown in permitted mode.
     */
    private final List<AggregatedPermissionDetailsResponseJson> mPermitted = new ArrayList<>();
    /**
     * Rows shown in all-entities mode; only CountingRoomEntityJson items are kept.
     */
    private final List<CountingRoomEntityJson> mEntities = new ArrayList<>();
    /**
     * Holds either permission entries or entity entries, never a mix, depending on mShowPermitted.
     */
    private final List<Object> mShown = new ArrayList<>();
    private boolean mShowPermitted = true;
    /**
     * Always lower case; empty means no filtering.
     */
    private String mFilter = "";
    /**
     * Last menu dialog created; null until a row is clicked.
     */
    private Dialog mContextMenuDialog;

    public ListPermittedGroupsAdapter(ListPermittedGroupsActivity activity, List templates, PagingItemListJson entities, PermissionDetailsJson permissionDetails,
                                      Integer workspaceId, boolean isFile, Account account, FolderOrDocument fod, boolean onCmis) {
        mActivity = activity;
        mTemplates = templates;
        if (permissionDetails != null && permissionDetails.getAggregatedPermissionDetailsList() != null)
            mPermitted.addAll(permissionDetails.getAggregatedPermissionDetailsList());
        if (entities != null && entities.getItems() != null) {
            // Items of any other class are skipped.
            for (Object item : entities.getItems()) {
                if (item instanceof CountingRoomEntityJson)
                    mEntities.add((CountingRoomEntityJson) item);
            }
        }
        // Filled at once, starting in permitted mode with no filter.
        applyFilter();
    }

    /**
     * Adds a no-access row to the permission details for every workspace entity that holds no
     * permission, and counts the rows of each entity name.
     */
    public static void AddNoAccessGroups(PermissionDetailsJson permissionDetails, PagingItemListJson entities, Map<String, Integer> countPerEntity) {
        // Null details do nothing, and the count map is left untouched.
        if (permissionDetails == null)
            return;
        List<AggregatedPermissionDetailsResponseJson> list = permissionDetails.getAggregatedPermissionDetailsList();
        // A missing list is created and set on the details, so the rows added below stay on that
        // object.
        if (list == null) {
            list = new ArrayList<>();
            permissionDetails.setAggregatedPermissionDetailsList(list);
        }
        // Names already present, by entity name or else by displayed address.
        List<String> names = new ArrayList<>();
        for (AggregatedPermissionDetailsResponseJson item : list) {
            if (item.getPermittedEntityInRoom() != null)
                names.add(nameOf(item.getPermittedEntityInRoom()));
        }
        if (entities != null && entities.getItems() != null) {
            for (Object obj : entities.getItems()) {
                if (!(obj instanceof CountingRoomEntityJson))
                    continue;
                CountingRoomEntityJson entity = (CountingRoomEntityJson) obj;
                String name = entity.getName() != null ? entity.getName() : entity.getAddress();
                // Entities with neither name nor address are skipped. Adding each new name
                // prevents duplicates among the entities too.
                if (name == null || names.contains(name))
                    continue;
                EntityInRoomResponseJson inRoom = new EntityInRoomResponseJson();
                inRoom.setEntityName(entity.getName());
                inRoom.setEntityDisplayedAddress(entity.getAddress());
                inRoom.setEntityType(entity.getEntityType() == null ? null : entity.getEntityType().name());
                // No aggregated permissions are set, so getView shows this row as no access.
                AggregatedPermissionDetailsResponseJson noAccess = new AggregatedPermissionDetailsResponseJson();
                noAccess.setPermittedEntityInRoom(inRoom);
                list.add(noAccess);
                names.add(name);
            }
        }
        // One increment per row's name, added to any counts already in the map: two existing rows
        // for "Sales" plus an added "Legal" raise Sales by 2 and Legal by 1.
        if (countPerEntity != null) {
            for (String name : names) {
                Integer count = countPerEntity.get(name);
                countPerEntity.put(name, count == null ? 1 : count + 1);
            }
        }
    }

    private static String nameOf(EntityInRoomResponseJson entity) {
        // Name first, address when the name is null.
        return entity.getEntityName() != null ? entity.getEntityName() : entity.getEntityDisplayedAddress();
    }

    public void setShowPermitted(boolean showPermitted) {
        // Switches the source and rebuilds mShown with the current filter.
        mShowPermitted = showPermitted;
        applyFilter();
    }

    public Dialog getContextMenuDialog() {
        return mContextMenuDialog;
    }

    public void filter(String query) {
        // Stored lower-cased so matches can compare it with lower-cased fields.
        mFilter = query == null ? "" : query.toLowerCase(Locale.getDefault());
        applyFilter();
        notifyDataSetChanged();
    }

    private void applyFilter() {
        mShown.clear();
        if (mShowPermitted) {
            for (AggregatedPermissionDetailsResponseJson item : mPermitted) {
                EntityInRoomResponseJson e = item.getPermittedEntityInRoom();
                // Permission entries without an entity are never shown.
                if (e != null && matches(e.getEntityName(), e.getEntityDisplayedAddress()))
                    mShown.add(item);
            }
        } else {
            for (CountingRoomEntityJson entity : mEntities) {
                if (matches(entity.getName(), entity.getAddress()))
                    mShown.add(entity);
            }
        }
    }

    private boolean matches(String name, String address) {
        // An empty filter matches everything; otherwise "fin" matches a name "Finance" or an
        // address containing "fin".
        return mFilter.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(mFilter))
                || (address != null && address.toLowerCase(Locale.getDefault()).contains(mFilter));
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public Object getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.permitted_entity_row, parent, false);
        Object row = mShown.get(position);
        // A row is either a permission entry or a workspace entity; exactly one of item and entity
        // is non-null.
        final AggregatedPermissionDetailsResponseJson item = row instanceof AggregatedPermissionDetailsResponseJson ? (AggregatedPermissionDetailsResponseJson) row : null;
        final CountingRoomEntityJson entity = item == null ? (CountingRoomEntityJson) row : null;
        String type, name, details;
        if (item != null) {
            EntityInRoomResponseJson e = item.getPermittedEntityInRoom();
            type = e.getEntityType();
            name = nameOf(e);
            // No aggregated permissions means no access; otherwise the template name is shown.
            details = item.getAggregatedPermissions() == null ? mActivity.getString(R.string.permitted_no_access)
                    : ValnoroUtils.getPermissionTemplateName(mTemplates, item.getAggregatedPermissions().getTemplateName());
        } else {
            type = entity.getEntityType() == null ? null : entity.getEntityType().name();
            name = entity.getName() != null ? entity.getName() : entity.getAddress();
            // Workspace-entity rows show the entity's role.
            details = entity.getRole();
        }
        ((ImageView) convertView.findViewById(R.id.permitted_row_icon)).setImageResource(ValnoroUtils.getIconForEntityType(type));
        ((TextView) convertView.findViewById(R.id.permitted_row_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.permitted_row_details)).setText(details);
        View.OnClickListener showMenu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContextMenuDialog = new WDMenuDialog(mActivity, R.layout.permitted_group_menu_dialog);
                // The last argument is true only for a permission row that actually holds
                // permissions.
                mActivity.prepareGroupActionDialog(item, entity, mContextMenuDialog, item != null && item.getAggregatedPermissions() != null);
            }
        };
        // The same listener is set on the menu button and on the whole row.
        convertView.findViewById(R.id.permitted_row_menu).setOnClickListener(showMenu);
        convertView.setOnClickListener(showMenu);
        return convertView;
    }
}
