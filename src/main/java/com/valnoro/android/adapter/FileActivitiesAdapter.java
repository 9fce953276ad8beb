/*
 * Shows a document's activity log as rows of user email and "activity | date". The activity text
 * is looked up as a string resource from the record's action type and falls back to the server's
 * text. For the acknowledged-reading activity, a background request compares the record's version
 * with the document's current version and rewrites the row text with current or older-version
 * wording. Tapping a row opens the single-activity screen with the document name and the record.
 */
package com.valnoro.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FileActivitiesActivity;
import com.valnoro.android.activity.FileOneActivityActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.json.ActivityLogRecordJson;
import com.valnoro.api.sdk.json.DocumentInfoJson;

import java.util.List;

public class FileActivitiesAdapter extends BaseAdapter {

	/* *********************************************************************************************
	 *                                   M E M B E R S
     ***********************************************************************************************/

    private FileActivitiesActivity mActivity;
    /**
     * The caller's list is kept, not copied, so changes to it reach the rows once the list is
     * refreshed.
     */
    private List<ActivityLogRecordJson> mRecordsList;
    private LayoutInflater inflater = null;
    /**
     * Passed to the detail screen on every row tap.
     */
    private String mDocName = null;


    /* *********************************************************************************************
	 *                                    M E T H O D S
	 ***********************************************************************************************/

    /* ******************************************************************
	 * Constructor --
	 * *****************************************************************/
    public FileActivitiesAdapter(FileActivitiesActivity activity, List<ActivityLogRecordJson> recordsList, String docName) {

        mRecordsList = recordsList;
        mActivity = activity;
        mDocName = docName;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mRecordsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRecordsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View fileActionView = null;

        // Get record of current position
        final ActivityLogRecordJson record = mRecordsList.get(position);

        // Get email and activity
        String email = record.getEmail();
        String activity = record.getActivity();
        try {
            // The action type is lowercased into a resource name, e.g. "VIEW" becomes
            // "file_activity_info_activity_view".
            String strID = "file_activity_info_activity_" + record.getActionType().toLowerCase();
            // An unknown name yields 0 here, and getString then throws, which the catch turns into
            // keeping the record's own activity text.
            int resourceId = mActivity.getResources().getIdentifier(strID, "string", mActivity.getPackageName());
            activity = mActivity.getString(resourceId);

        }catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }

        // Medium date format follows the device's locale settings.
        java.text.DateFormat df = DateFormat.getMediumDateFormat(mActivity);
        final String date = df.format(record.getTime());

        String desc = activity + " | " + date;

        final Holder holder = new Holder();
        View vi = inflater.inflate(R.layout.file_activities_row_layout, null);

        holder.tvEmail = (TextView) vi.findViewById(R.id.user_email);
        holder.tvDesc = (TextView) vi.findViewById(R.id.action_desc);

        // Set email and desc
        holder.tvEmail.setText(email);
        holder.tvDesc.setText(desc);

        // The comparison is against a fixed English phrase, so it matches only when the resolved
        // text is exactly that string.
        if(activity.equals("has read and acknowledged")){
            // Picks current-version or older-version wording, asked off the UI thread. Any failure
            // keeps the previous text.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(mActivity, ValnoRoAccountManager.getActiveAccount(mActivity));
                        DocumentInfoJson docInfo = manager.getWebOnlyApiClient().getDocumentInfo(record.getDocumentUuid());
                        // The same version means the reading applies to the current version;
                        // otherwise the older-version wording is used.
                        String versionUUID = docInfo.getDocumentCurrentVersion().getCurrentVersionUuid();
                        return versionUUID.equals(record.getVersionUuid())? mActivity.getString(R.string.log_ack_reading) : mActivity.getString(R.string.log_ack_reading_older_version);
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                        // Null tells onPostExecute to leave the text already shown.
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String ackActivity) {
                    // Runs on the UI thread and writes to the holder captured for this row,
                    // reusing the date computed when the row was built.
                    if(ackActivity != null){
                        holder.tvDesc.setText(ackActivity + " | " + date);
                    }
                }
            }.execute();
        }

        vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Record at current position
                final ActivityLogRecordJson record = mRecordsList.get(position);

                Intent intent = new Intent(mActivity, FileOneActivityActivity.class);
                // The extra keys must match what FileOneActivityActivity reads.
                intent.putExtra("document-name", mDocName);
                intent.putExtra("documentActivityInfo", record);
                mActivity.startActivity(intent);

            }
        });

        fileActionView = vi;

        return fileActionView;
    }


    /* *********************************************************************************************
	 *                           I N N E R   C L A S S
	 ***********************************************************************************************/

    public class Holder {

        TextView tvEmail;
        TextView tvDesc;
    }
}
