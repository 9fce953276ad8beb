/*
 * Lists candidate groups behind a text filter. mGroups keeps the full list from the caller, and
 * mShown is the subset that getCount, getItem and getView read. filterByText rebuilds mShown from
 * mGroups with a case-insensitive substring match on the entity name, then notifies the list; null
 * or empty text shows all groups. Each row shows the entity's type icon, its name and its
 * permission template's display name looked up in mTemplates. A tap returns the chosen group with
 * RESULT_OK and finishes the activity.
 */
package com.valnoro.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.SelectGroupActivity;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.EntityInRoomResponseJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The groups a permission requester can be added to, with their permission template. A tap
 * returns the group to the caller under SelectGroupActivity.SELECTED_GROUP.
 */
public class SelectGroupAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<AggregatedPermissionDetailsResponseJson> mGroups;
    /**
     * Starts as all groups. Positions given to getItem and getView index this list, not mGroups.
     */
    private final List<AggregatedPermissionDetailsResponseJson> mShown = new ArrayList<>();
    /**
     * A raw List, passed as is to ValnoroUtils.getPermissionTemplateName.
     */
    private final List mTemplates;

    public SelectGroupAdapter(Activity activity, List<AggregatedPermissionDetailsResponseJson> groups, List templates,
                              boolean isFile, boolean isCmis, boolean isImanage) {
        mActivity = activity;
        mGroups = groups;
        mTemplates = templates;
        mShown.addAll(groups);
    }

    public void filterByText(String text) {
        // Null is treated as empty and matches every group. Both sides are lowercased with the
        // default locale, so "Sales" matches the query "ALE".
        String q = text == null ? "" : text.toLowerCase(Locale.getDefault());
        mShown.clear();
        for (AggregatedPermissionDetailsResponseJson group : mGroups) {
            String name = group.getPermittedEntityInRoom().getEntityName();
            // A group with a null name is kept only when the query is empty.
            if (q.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(q)))
                mShown.add(group);
        }
        // Makes the list re-read getCount and rebind its rows after mShown changes.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public AggregatedPermissionDetailsResponseJson getItem(int position) {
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
        // Read from mShown, so the position refers to the filtered list.
        final AggregatedPermissionDetailsResponseJson group = mShown.get(position);
        // A group with no aggregated permissions gets an empty details line.
        EntityInRoomResponseJson entity = group.getPermittedEntityInRoom();
        ((ImageView) convertView.findViewById(R.id.permitted_row_icon)).setImageResource(ValnoroUtils.getIconForEntityType(entity.getEntityType()));
        ((TextView) convertView.findViewById(R.id.permitted_row_name)).setText(entity.getEntityName());
        ((TextView) convertView.findViewById(R.id.permitted_row_details)).setText(group.getAggregatedPermissions() == null ? ""
                : ValnoroUtils.getPermissionTemplateName(mTemplates, group.getAggregatedPermissions().getTemplateName()));
        convertView.findViewById(R.id.permitted_row_menu).setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The group object itself is the extra, so its type is one Intent can carry,
                // Serializable or Parcelable.
                result.putExtra(SelectGroupActivity.SELECTED_GROUP, group);
                mActivity.setResult(Activity.RESULT_OK, result);
                mActivity.finish();
            }
        });
        return convertView;
    }
}
