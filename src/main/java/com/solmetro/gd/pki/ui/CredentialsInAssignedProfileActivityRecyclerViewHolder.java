/*
 * Holds one row view that contains both a header title and the issuer, serial, end date and more
 * parts. The constructor finds the views once and sets their localized captions, which bind never
 * changes. bind then shows either the header or the details, depending on the row type.
 */
package com.solmetro.gd.pki.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.pki.ui.interfaces.IRowItem;
import com.solmetro.gd.resources.R;
import com.solmetro.gd.utils.GDLocalizer;

public class CredentialsInAssignedProfileActivityRecyclerViewHolder extends RecyclerView.ViewHolder {
    private TextView headerTitle;
    private View issuerRow;
    private TextView issuerTitle;
    private TextView issuerData;
    private View serialNumberRow;
    private TextView serialNumberTitle;
    private TextView serialNumberData;
    private View endDateRow;
    private TextView endDateTitle;
    private TextView endDateData;
    private TextView moreRow;
    /**
     * Kept from the row view to load the status icons during bind.
     */
    private Context context;

    public CredentialsInAssignedProfileActivityRecyclerViewHolder(final View rowView){
        super(rowView);

        context = rowView.getContext();

        headerTitle = rowView.findViewById(R.id.uploadCertificatesHeaderTitle);
        issuerRow = rowView.findViewById(R.id.uploadCertificatesIssuerRow);
        issuerTitle = rowView.findViewById(R.id.uploadCertificatesIssuerTitle);
        issuerTitle.setText(GDLocalizer.getLocalizedString("CM Credential Detail View - Issuer"));

        issuerData = rowView.findViewById(R.id.uploadCertificatesIssuerData);
        serialNumberRow = rowView.findViewById(R.id.uploadCertificatesSerialNumberRow);

        serialNumberTitle = rowView.findViewById(R.id.uploadCertificatesSerialNumberTitle);
        serialNumberTitle.setText(GDLocalizer.getLocalizedString("CM Credential Detail View - Serial No"));

        serialNumberData = rowView.findViewById(R.id.uploadCertificatesSerialNumberData);
        endDateRow = rowView.findViewById(R.id.uploadCertificatesEndDateRow);

        endDateTitle = rowView.findViewById(R.id.uploadCertificatesEndDateTitle);
        endDateTitle.setText(GDLocalizer.getLocalizedString("CM Credential View - End"));

        endDateData = rowView.findViewById(R.id.uploadCertificatesEndDateData);
        moreRow = rowView.findViewById(R.id.uploadCertificatesMoreRow);
        moreRow.setText(GDLocalizer.getLocalizedString("CM Credential View - More"));
    }

    public void bind(final IRowItem rowItem) {
        // Anything that is not a RowHeader is cast to RowItem, so the list may hold only these two
        // types.
        if(rowItem instanceof CredentialsInAssignedProfileActivityRecyclerViewAdapter.RowHeader) {
            final CredentialsInAssignedProfileActivityRecyclerViewAdapter.RowHeader header = (CredentialsInAssignedProfileActivityRecyclerViewAdapter.RowHeader)rowItem;
            // Holders are reused across both row kinds, so each branch sets the visibility of
            // every part, not just the parts it shows.
            headerTitle.setVisibility(View.VISIBLE);
            headerTitle.setText(header.title);
            issuerRow.setVisibility(View.GONE);
            serialNumberRow.setVisibility(View.GONE);
            endDateRow.setVisibility(View.GONE);
            moreRow.setVisibility(View.GONE);
        } else {
            final CredentialsInAssignedProfileActivityRecyclerViewAdapter.RowItem rowItemData = (CredentialsInAssignedProfileActivityRecyclerViewAdapter.RowItem) rowItem;
            issuerRow.setVisibility(View.VISIBLE);
            serialNumberRow.setVisibility(View.VISIBLE);
            endDateRow.setVisibility(View.VISIBLE);
            moreRow.setVisibility(View.VISIBLE);
            headerTitle.setVisibility(View.GONE);
            // The data fields are overwritten on every bind, so a recycled holder does not show
            // the previous row's values.
            issuerData.setText(rowItemData.issuer);
            serialNumberData.setText(rowItemData.serialNumber);
            endDateData.setText(rowItemData.end);

            // A valid credential gets the ok icon and an invalid one gets the bad icon, drawn to
            // the right of the end date text.
            if(rowItemData.isValid){
                endDateData.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.status_ok), null);
            } else {
                endDateData.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.status_bad), null);
            }
            endDateData.refreshDrawableState();

            if (rowItemData.listener != null) {
                // getAdapterPosition is read when the tap happens, so the listener gets the row's
                // current place even if rows moved after bind.
                moreRow.setOnClickListener(view -> rowItemData.listener.onItemClicked(rowItemData, getAdapterPosition()));
            }
        }
    }
}
