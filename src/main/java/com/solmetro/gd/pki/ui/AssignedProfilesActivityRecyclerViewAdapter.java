/*
 * Feeds a list of header and item rows to the assigned-profiles view holder, using one layout and
 * one view type for both kinds. The list is held by reference and not copied. The owner must
 * therefore change it on the UI thread and call a notify method for the view to update. RowItem
 * and RowHeader are the two row types the holder tells apart.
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

public class AssignedProfilesActivityRecyclerViewAdapter extends RecyclerView.Adapter<AssignedProfilesActivityRecycleViewHolder>
{
	/**
	 * This is the same ArrayList the activity fills; its size and contents are read on every bind
	 * and count query.
	 */
	private ArrayList<IRowItem> sections;

	public AssignedProfilesActivityRecyclerViewAdapter(ArrayList<IRowItem> sections)
	{
		this.sections = sections;
	}

	@Override
	public AssignedProfilesActivityRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemLayout = inflater.inflate(R.layout.bbd_pki_assigned_profiles_recycler_view_item, parent, false);
		AssignedProfilesActivityRecycleViewHolder recyclerViewHolder = new AssignedProfilesActivityRecycleViewHolder(itemLayout);
		return recyclerViewHolder;
	}

	@Override
	public void onBindViewHolder(AssignedProfilesActivityRecycleViewHolder holder, int position)
	{
		holder.bind(sections.get(position));
	}

	@Override
	public int getItemCount()
	{
		return sections.size();
	}

	/**
	 * A profile row. Its type drives the title style and the menu state, an imageResource of 0
	 * means none, and the listener may stay null, in which case clicks do nothing.
	 */
	public static class RowItem implements IRowItem
	{
		public String text;
		public String description;
		public int imageResource;
		public CredentialType type;
		public ItemClickListener<IRowItem> listener;

		public RowItem(String text, String description, int imageResource, CredentialType type) {
			this.text = text;
			this.description = description;
			this.imageResource = imageResource;
			this.type = type;
		}

		public void setItemClickListener(ItemClickListener<IRowItem> listener) {
			this.listener = listener;
		}
	}

	public static class RowHeader implements IRowItem {
		public String title;

		public RowHeader(String title) {
			this.title = title;
		}
	}
}
