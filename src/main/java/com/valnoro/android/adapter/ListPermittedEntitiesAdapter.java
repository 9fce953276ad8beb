/*
 * Shows the recipients of a document as rows with an icon, a name and a details line, narrowed by
 * a text query. mEntities holds every entity given and mShown holds the subset on screen; it
 * starts as all of them, filter rebuilds it, and every adapter callback reads it. Clicking a row
 * or its menu button creates a menu dialog and passes it with the entity to the activity's
 * prepareRowDialog; the last dialog created is kept for getContextMenuDialog.
 */
package com.valnoro.android.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.ListPermittedEntitiesActivity;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.PermittedEntityJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The recipients of a sent document with their permissions; a row's menu revokes or manages them.
 */
public class ListPermittedEntitiesAdapter extends BaseAdapter {

    private final ListPermittedEntitiesActivity mActivity;
    /**
     * Full list; filter always starts again from it and never changes it.
     */
    private final List<EntityPermissionJson> mEntities;
    /**
     * The entities on screen, in the order of mEntities.
     */
    private final List<EntityPermissionJson> mShown = new ArrayList<>();
    private final List mTemplates;
    private final boolean mFileProtected;
    /**
     * Most recently created row menu; null until the first row click.
     */
    private Dialog mContextMenuDialog;

    public ListPermittedEntitiesAdapter(ListPermittedEntitiesActivity activity, List<EntityPermissionJson> entities, List templates, boolean fileProtected) {
        mActivity = activity;
        mEntities = entities;
        mTemplates = templates;
        mFileProtected = fileProtected;
        // Every entity is shown until a filter is applied.
        mShown.addAll(entities);
    }

    public Dialog getContextMenuDialog() {
        return mContextMenuDialog;
    }

    public void filter(String query) {
        // A null query counts as empty, and an empty query shows every entity.
        String q = query == null ? "" : query.toLowerCase(Locale.getDefault());
        mShown.clear();
        for (EntityPermissionJson entity : mEntities) {
            PermittedEntityJson e = entity.getPermittedEntity();
            // Case-insensitive substring match in the default locale on name or address: "ann"
            // keeps a recipient named "Joanne". An entity with neither matching is hidden.
            if (q.isEmpty() || (e.getName() != null && e.getName().toLowerCase(Locale.getDefault()).contains(q))
                    || (e.getAddress() != null && e.getAddress().toLowerCase(Locale.getDefault()).contains(q)))
                mShown.add(entity);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public EntityPermissionJson getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in mShown, so they change whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given.
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.permitted_entity_row, parent, false);
        // Read from mShown so the position agrees with getCount.
        final EntityPermissionJson entity = mShown.get(position);
        PermittedEntityJson e = entity.getPermittedEntity();
        ((ImageView) convertView.findViewById(R.id.permitted_row_icon)).setImageResource(ValnoroUtils.getIconForEntityType(e.getEntityType()));
        ((TextView) convertView.findViewById(R.id.permitted_row_name)).setText(e.getName() != null ? e.getName() : e.getAddress());
        // Details show the revoked text for a revoked entity; otherwise the permission template
        // name on a protected file, or else the address.
        String details = Boolean.TRUE.equals(entity.getPermissions().getRevoked()) ? mActivity.getString(R.string.permissions_revoked_successfully)
                : mFileProtected ? ValnoroUtils.getPermissionTemplateName(mTemplates, ValnoroUtils.getPermissionTemplateName(mTemplates, entity.getPermissions())) : e.getAddress();
        ((TextView) convertView.findViewById(R.id.permitted_row_details)).setText(details);
        // The same listener is set on the menu button and on the whole row, and each click builds
        // a fresh dialog.
        View.OnClickListener showMenu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContextMenuDialog = new WDMenuDialog(mActivity, R.layout.permitted_entity_menu_dialog);
                mActivity.prepareRowDialog(entity, mContextMenuDialog);
            }
        };
        convertView.findViewById(R.id.permitted_row_menu).setOnClickListener(showMenu);
        convertView.setOnClickListener(showMenu);
        return convertView;
    }
}
