/*
 * Shows the detail rows of a credential with one layout for every row, each row being a title, a
 * value and an optional status image. The list is held by reference from the activity, which edits
 * it on the UI thread and then notifies. The nested holder binds CredentialDetailsActivity.RowItem
 * rows. On each bind it resets both the image and the click listener, since a holder can be reused
 * for any position.
 */
package com.solmetro.gd.pki.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.pki.ui.interfaces.IRowItem;
import com.solmetro.gd.resources.R;

import java.util.ArrayList;

public class CredentialDetailsActivityRecyclerViewAdapter extends RecyclerView.Adapter<CredentialDetailsActivityRecyclerViewAdapter.ViewHolder>
{
	/**
	 * Shared with the activity and not copied.
	 */
	private ArrayList<IRowItem> list;

	public CredentialDetailsActivityRecyclerViewAdapter(ArrayList<IRowItem> sections)
	{
		this.list = sections;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemLayout = inflater.inflate(R.layout.bbd_pki_credential_details_recycler_view_item, parent, false);
		ViewHolder recyclerViewHolder = new ViewHolder(itemLayout);
		return recyclerViewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		holder.bind(list.get(position));
	}

	@Override
	public int getItemCount()
	{
		return list.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		private TextView title;
		private TextView subTitle;
		private ImageView image;

		public ViewHolder(View itemView)
		{
			super(itemView);
			title = itemView.findViewById(R.id.credentialDetailTitle);
			subTitle = itemView.findViewById(R.id.credentialDetailData);
			image = itemView.findViewById(R.id.credentialDetailStatus);
		}

		public void bind(final IRowItem row)
		{
			// Only CredentialDetailsActivity.RowItem rows are bound here.
			if (row instanceof CredentialDetailsActivity.RowItem) {
				final CredentialDetailsActivity.RowItem rowItem = (CredentialDetailsActivity.RowItem) row;
				title.setText(rowItem.title);
				subTitle.setText(rowItem.description);
				// A zero image means no status icon, so any earlier icon is cleared.
				if (rowItem.image != 0) {
					image.setImageResource(rowItem.image);
				} else {
					image.setImageDrawable(null);
				}
				// A click passes the row and its current adapter position. With no listener the
				// click handler is removed, so a reused holder does not keep an old one.
				if (rowItem.listener != null) {
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							rowItem.listener.onItemClicked(rowItem, getAdapterPosition());
						}
					});
				} else {
					itemView.setOnClickListener(null);
				}
			}
		}

	}
}
