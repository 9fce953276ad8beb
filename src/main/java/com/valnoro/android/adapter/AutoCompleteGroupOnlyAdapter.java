/*
 * Wraps the parent autocomplete adapter and shows only those of its filtered entries that are
 * groups or distribution lists. Each override maps a visible position to the matching parent
 * position through groupPositions. That index is rebuilt on every call and never cached, so it
 * always follows the parent's current filter results.
 */
package com.valnoro.android.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valnoro.android.autocomplete.adapter.AutoCompleteGroupAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.model.OrganizationPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests only the groups and distribution lists of a workspace, never single users; the field
 * it serves takes one group.
 */
public class AutoCompleteGroupOnlyAdapter extends AutoCompleteGroupAdapter {

    public AutoCompleteGroupOnlyAdapter(FragmentActivity activity, int fragmentResourceId, String roomId, String guid,
                                        OrganizationPolicy.ShareState shareState, ProgressBar progressSpinner) {
        super(activity, fragmentResourceId, roomId, guid, shareState, false, progressSpinner, (String) null);
    }

    /** Positions of the parent's filtered entries that are groups or lists. */
    private List<Integer> groupPositions() {
        List<Integer> positions = new ArrayList<>();
        // super.getCount and super.getItemAt are used here because the overrides of this class
        // would recurse into this method.
        for (int i = 0; i < super.getCount(); i++) {
            // Example: parent entries [user, group, user, list] give positions [1, 3].
            HelpAddUserAdapter.AddUserItem item = super.getItemAt(i);
            if (item.isGroup() || item.isDistributionList())
                positions.add(i);
        }
        return positions;
    }

    @Override
    public int getCount() {
        // Each call scans the whole parent list, so the cost grows with the number of parent
        // entries.
        return groupPositions().size();
    }

    @Override
    public String getItem(int position) {
        // With positions [1, 3], getItem(1) returns the parent's entry 3.
        return super.getItem(groupPositions().get(position));
    }

    @Override
    public HelpAddUserAdapter.AddUserItem getItemAt(int position) {
        return super.getItemAt(groupPositions().get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds the view for the translated position, so rows look the same as in the
        // unfiltered list.
        return super.getView(groupPositions().get(position), convertView, parent);
    }
}
