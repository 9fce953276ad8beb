/*
 * Shows the member names of one workspace group as rows, narrowed by a text query. mMembers keeps
 * all names and mShown holds those on screen; filter rebuilds it and the adapter callbacks read
 * it. The icon comes from the activity's getMemberType, and clicking a row or its menu button
 * builds a menu dialog that the activity prepares and this adapter then shows.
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
import com.valnoro.android.activity.ListPermittedGroupMembersActivity;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.WDMenuDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The members (users, distribution lists, directory groups) of one workspace group.
 */
public class ListPermittedGroupMembersAdapter extends BaseAdapter {

    private final ListPermittedGroupMembersActivity mActivity;
    private final List<String> mMembers;
    private final List<String> mShown = new ArrayList<>();
    /**
     * Last menu dialog created; null until a row is clicked.
     */
    private Dialog mContextMenuDialog;

    public ListPermittedGroupMembersAdapter(ListPermittedGroupMembersActivity activity, List<String> members, Integer roomId, String groupName) {
        mActivity = activity;
        mMembers = members;
        // All members are shown until a filter is applied.
        mShown.addAll(members);
    }

    public Dialog getContextMenuDialog() {
        return mContextMenuDialog;
    }

    public void filter(String query) {
        // A null query counts as empty and shows every member.
        String q = query == null ? "" : query.toLowerCase(Locale.getDefault());
        mShown.clear();
        for (String member : mMembers) {
            // Case-insensitive substring match in the default locale: "sa" keeps "Sales Team".
            if (q.isEmpty() || member.toLowerCase(Locale.getDefault()).contains(q))
                mShown.add(member);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public String getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in mShown, so they change with the filter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given.
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.permitted_entity_row, parent, false);
        final String member = mShown.get(position);
        ((ImageView) convertView.findViewById(R.id.permitted_row_icon)).setImageResource(ValnoroUtils.getIconForEntityType(mActivity.getMemberType(member)));
        ((TextView) convertView.findViewById(R.id.permitted_row_name)).setText(member);
        ((TextView) convertView.findViewById(R.id.permitted_row_details)).setVisibility(View.GONE);
        View.OnClickListener showMenu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContextMenuDialog = new WDMenuDialog(mActivity, R.layout.permitted_member_menu_dialog);
                mActivity.prepareGroupActionDialog(member, mContextMenuDialog);
                // Shown here once the activity has filled the dialog.
                mContextMenuDialog.show();
            }
        };
        convertView.findViewById(R.id.permitted_row_menu).setOnClickListener(showMenu);
        convertView.setOnClickListener(showMenu);
        return convertView;
    }
}
