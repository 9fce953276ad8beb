/*
 * Shows a document's versions as single-choice radio rows inside a VersionHistoryDialog. One
 * selected position is tracked. It starts at the current version, and a tap on a row moves it
 * there, sets mUserSelected and redraws. Each time the selected row is drawn, it calls
 * mDialog.updateDialogButtons with whether that row is the current version, so the dialog's
 * buttons follow the choice. getSelectedPosition lets the dialog read the chosen row.
 */
package com.valnoro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.dialog.VersionHistoryDialog;
import com.valnoro.api.sdk.json.DocumentVersionJson;

import java.util.Date;
import java.util.List;

public class VersionHistoryAdapter extends BaseAdapter {

    private LayoutInflater msInflater=null;
	private int mSelectedPosition;
	/**
	 * Once true, drawing the current-version row no longer takes the selection back from the
	 * user's choice.
	 */
	private boolean mUserSelected;
	private List<DocumentVersionJson> mVersionList;
    private Activity mActivity;
	private VersionHistoryDialog mDialog;

    public VersionHistoryAdapter(Activity activity, VersionHistoryDialog aDialog, List<DocumentVersionJson> aVersionList, String aVersionUuid) {
		// The current version's row starts selected, or row 0 if none is current, until the user taps a row.
		mSelectedPosition = 0;
		for (int i = 0; i < aVersionList.size(); i++) {
			if (aVersionList.get(i).isIsCurrentVersion()) {
				mSelectedPosition = i;
				break;
			}
		}
		mUserSelected = false;
        mActivity = activity;
		mDialog = aDialog;
        mVersionList = aVersionList;
        msInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mVersionList.size();
    }

    public Object getItem(int position) {
        return mVersionList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = msInflater.inflate(R.layout.version_history_row_layout, parent, false);
			holder = new ViewHolder((RadioButton) convertView.findViewById(R.id.radio_version),
					(TextView) convertView.findViewById(R.id.version_number),
					(TextView) convertView.findViewById(R.id.version_details));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        final DocumentVersionJson versionObject = mVersionList.get(position);

		// The listener is set again on every bind because a recycled row may have shown another
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedPosition = position;
				mUserSelected = true;
				VersionHistoryAdapter.this.notifyDataSetChanged();
			}
		});

		// The radio button itself ignores taps, so they reach the row listener; it only mirrors
		// mSelectedPosition.
		holder.radioButton.setClickable(false);

		boolean isCurrentVersion = versionObject.isIsCurrentVersion();
		// If user did not make a choice and current version found - mark as checked
		if(!mUserSelected && isCurrentVersion)
			mSelectedPosition = position;

		if (position == mSelectedPosition) {
			holder.radioButton.setChecked(true);

			// This runs every time the selected row is drawn, not only when the selection changes.
			mDialog.updateDialogButtons(isCurrentVersion);
		}
		else
			holder.radioButton.setChecked(false);

		// Version numbers count down from the top. With 5 versions, position 0 shows "5" and
		// position 4 shows "1".
		String versionText = mActivity.getString(R.string.version) + " " + String.valueOf(getCount() - position);
		String currentVersionText = isCurrentVersion
				? versionText + " - " + mActivity.getString(R.string.version_current)
				: versionText;
        holder.versionNumber.setText(currentVersionText);


		// The date uses the device's medium date format and the time uses its time format, giving
		// "date time | creator address".
		Date creationDate = versionObject.getCreationDate();
		String creationDateAsString = DateFormat.getMediumDateFormat(mActivity).format(creationDate);
		String creationTimeAsString = DateFormat.getTimeFormat(mActivity).format(creationDate.getTime());

		String versionCreatorAddress = versionObject.getVersionCreatorAddress();

		holder.versionDetails.setText(creationDateAsString + " " + creationTimeAsString + " | " + versionCreatorAddress);

        return convertView;
    }

	/**
	 * Gives the dialog the row that is chosen, either the user's tap or the initial
	 * current-version row.
	 */
	public int getSelectedPosition() {
		return mSelectedPosition;
	}

    private static class ViewHolder {

        final RadioButton radioButton;
        final TextView versionNumber;
        final TextView versionDetails;

        public ViewHolder(RadioButton radioButton, TextView versionNumber, TextView versionDetails) {
            this.radioButton = radioButton;
            this.versionNumber = versionNumber;
            this.versionDetails = versionDetails;
        }
    }
}
