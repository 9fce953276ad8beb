/*
 * Shows resolved permission requests from the caller's own list, which is kept by reference rather
 * than copied. Each row reuses the permitted-entity layout: an icon chosen by the kind of item,
 * the item name, and one details sentence built from the approved or denied string resource. The
 * row's menu is hidden.
 */
package com.valnoro.android.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.ResolvedPermissionRequestsListActivity.ResolvedPermissionRequestData;
import com.valnoro.android.utils.ValnoroUtils;

import java.util.List;

/**
 * The permission requests already approved or denied: item, requester, kind of request, who
 * resolved it and when.
 */
public class ResolvedPermissionRequestsListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<ResolvedPermissionRequestData> mRequests;

    public ResolvedPermissionRequestsListAdapter(Activity activity, List<ResolvedPermissionRequestData> requests) {
        mActivity = activity;
        mRequests = requests;
    }

    @Override
    public int getCount() {
        return mRequests.size();
    }

    @Override
    public ResolvedPermissionRequestData getItem(int position) {
        return mRequests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.permitted_entity_row, parent, false);
        ResolvedPermissionRequestData request = mRequests.get(position);
        // Icon choice checks workspace first, then file, then falls back to folder. A workspace
        // entry gets the group icon even if it is also marked as a file, and a file gets a large
        // document icon chosen from its name.
        int icon = request.getIsWS() ? R.drawable.wd_ic_group_black_24dp : request.getIsFile()
                ? ValnoroUtils.getIconResourceIDFromFileName(mActivity, request.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE)
                : R.drawable.folder;
        ((ImageView) convertView.findViewById(R.id.permitted_row_icon)).setImageResource(icon);
        ((TextView) convertView.findViewById(R.id.permitted_row_name)).setText(request.getName());
        // A missing resolve date or request type becomes an empty string, so the format arguments
        // are never null.
        String date = request.getResolveDate() == null ? "" : DateFormat.getMediumDateFormat(mActivity).format(request.getResolveDate());
        // The enum name is lowercased and underscores become spaces, so a constant named ABC_DEF
        // would read "abc def".
        String type = request.getRequestType() == null ? "" : request.getRequestType().name().toLowerCase().replace('_', ' ');
        ((TextView) convertView.findViewById(R.id.permitted_row_details)).setText(mActivity.getString(
                request.getIsApproved() ? R.string.resolved_request_approved : R.string.resolved_request_denied,
                request.getRequester(), type, request.getResolvedBy(), date));
        // The menu is hidden on every bind so recycled rows stay consistent.
        convertView.findViewById(R.id.permitted_row_menu).setVisibility(View.GONE);
        return convertView;
    }
}
