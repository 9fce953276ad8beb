/*
 * Binds one row of the assigned-profiles list to a single item layout that holds a header view
 * plus title, details and image views. A holder can be reused for any row. So each bind sets the
 * visibility of every view, the title style and the click listener, instead of relying on earlier
 * state.
 */
package com.solmetro.gd.pki.ui;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.pki.ui.interfaces.IRowItem;
import com.solmetro.gd.resources.R;

public class AssignedProfilesActivityRecycleViewHolder extends RecyclerView.ViewHolder
{
	private TextView title;
	private TextView description;
	private ImageView rightImage;
	private TextView headerTitle;
	/**
	 * Captured once from the inflated layout, the size is in pixels from getTextSize. User
	 * certificate rows are restored to these defaults after a bold row has used the holder.
	 */
	private float defaultTitleSize;
	private Typeface defaultTitleTypeface;

	public AssignedProfilesActivityRecycleViewHolder(View itemView)
	{
		super(itemView);
		headerTitle = itemView.findViewById(R.id.assignedProfileHeader);
		title = itemView.findViewById(R.id.assignedProfilesTitle);
		defaultTitleSize = title.getTextSize();
		defaultTitleTypeface = title.getTypeface();
		description = itemView.findViewById(R.id.assignedProfilesDetails);
		rightImage = itemView.findViewById(R.id.assignedProfilesRightImage);
	}

	public void bind(final IRowItem rowItem)
	{
		// Anything that is not a RowHeader is cast to RowItem, so only these two row types may be
		// in the list.
		if (rowItem instanceof AssignedProfilesActivityRecyclerViewAdapter.RowHeader) {
			AssignedProfilesActivityRecyclerViewAdapter.RowHeader rowHeader = (AssignedProfilesActivityRecyclerViewAdapter.RowHeader) rowItem;
			headerTitle.setVisibility(View.VISIBLE);
			headerTitle.setText(rowHeader.title);
			title.setVisibility(View.GONE);
			description.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			// Cleared so that a holder reused from an item row does not stay clickable.
			itemView.setOnClickListener(null);
		} else {
			AssignedProfilesActivityRecyclerViewAdapter.RowItem rowItem_ = (AssignedProfilesActivityRecyclerViewAdapter.RowItem) rowItem;
			title.setVisibility(View.VISIBLE);
			description.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.VISIBLE);
			headerTitle.setVisibility(View.GONE);
			title.setText(rowItem_.text);
			// Every type except UserCertificate gets a bold title at the dimension size. For
			// example, a DeviceKeystore row is bold, while a UserCertificate row uses the saved
			// defaults.
			if (rowItem_.type != CredentialType.UserCertificate) {
				title.setTypeface(Typeface.DEFAULT_BOLD);
				float titleSize = this.itemView.getContext().getResources().getDimension(R.dimen.assignedProfilesTitleSize);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			} else {
				title.setTypeface(defaultTitleTypeface);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize);
			}
			description.setText(rowItem_.description);
			rightImage.setImageResource(rowItem_.imageResource);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is read at click time, and the position is the holder's adapter
					// position at that moment, which can be RecyclerView.NO_POSITION during layout
					// changes.
					AssignedProfilesActivityRecyclerViewAdapter.RowItem rowItem_ = (AssignedProfilesActivityRecyclerViewAdapter.RowItem) rowItem;
					if (rowItem_.listener != null) {
						rowItem_.listener.onItemClicked(rowItem_, AssignedProfilesActivityRecycleViewHolder.this.getAdapterPosition());
					}
				}
			});
		}
	}

}
