/*
 * Feeds a flat list of section headers and credential rows to a RecyclerView. Both row kinds use
 * one view type and one layout. The holder's bind picks which parts to show, so the adapter only
 * looks up a row and counts the list.
 */
package com.solmetro.gd.pki.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.pki.ui.interfaces.IRowItem;
import com.solmetro.gd.pki.ui.interfaces.ItemClickListener;
import com.solmetro.gd.resources.R;

import java.util.ArrayList;

public class CredentialsInAssignedProfileActivityRecyclerViewAdapter extends RecyclerView.Adapter<CredentialsInAssignedProfileActivityRecyclerViewHolder> {
    public static class RowHeader implements IRowItem {
        public String title;

        public RowHeader(final String title) {
            this.title = title;
        }
    }

    public static class RowItem implements IRowItem {
        public String issuer;
        public String serialNumber;
        public String end;
        public boolean isValid;
        /**
         * May stay null, and then the holder attaches no click handler for this row.
         */
        public ItemClickListener<RowItem> listener;

        public RowItem(final String issuer, final String serialNumber, final String end, final boolean isValid) {
            this.issuer = issuer;
            this.serialNumber = serialNumber;
            this.end = end;
            this.isValid = isValid;
        }

        public void setItemClickListener(final ItemClickListener<RowItem> itemClickListener){
            listener = itemClickListener;
        }
    }

    /**
     * This is the owner's list itself, so the count and rows follow its changes, and the owner
     * must notify after each change.
     */
    private ArrayList<IRowItem> rows;

    public CredentialsInAssignedProfileActivityRecyclerViewAdapter(final ArrayList<IRowItem> rows) {
        this.rows = rows;
    }

    @Override
    public void onBindViewHolder(final CredentialsInAssignedProfileActivityRecyclerViewHolder holder, final int position) {
        final IRowItem rowItem = rows.get(position);
        holder.bind(rowItem);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public CredentialsInAssignedProfileActivityRecyclerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbd_pki_uploaded_certificates_recycler_view_item, parent, false);
        return new CredentialsInAssignedProfileActivityRecyclerViewHolder(view);
    }
}
