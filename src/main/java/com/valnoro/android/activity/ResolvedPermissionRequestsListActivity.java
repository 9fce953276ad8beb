/*
 * Loads the account's resolved permission-request history and shows it as a list, newest first. An
 * AsyncTask makes six list calls: documents and folders, each with the flag pairs (false,false),
 * (true,false) and (true,true). Each returned item becomes one ResolvedPermissionRequestData row
 * in the shared mResolvedPermissionRequests list, which is then sorted by resolve date.
 * onPostExecute then binds an adapter, or shows the no-results panel or an error text.
 * mLoadingSpinner and mDestroyed let onDestroy close the spinner and stop a late onPostExecute
 * from touching the views.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.ResolvedPermissionRequestsListAdapter;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.json.LastResolvedDocumentPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedFolderPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedIManageDocumentPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedIManageFolderPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedTransientDocumentPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedTransientFolderPermissionRequestResultJson;
import com.valnoro.api.sdk.json.ListLastResolvedFolderPermissionRequestsJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ResolvedPermissionRequestsListActivity extends AbstractBaseRoboSherlockFragmentActivity {

    private ListView mRequestsList;
    ResolvedPermissionRequestsListAdapter mAdapter;
    private Account mAccount;
    /**
     * Created once in onCreate and reused. It is filled on the background thread and read on the
     * UI thread in onPostExecute.
     */
    private ArrayList<ResolvedPermissionRequestData> mResolvedPermissionRequests;
    /**
     * Kept so that onDestroy can dismiss a spinner that the task has not yet closed.
     */
    private ProgressDialog mLoadingSpinner;
    /**
     * Set in onDestroy and checked first in onPostExecute, so a task that finishes after the
     * activity is gone does no UI work.
     */
    private boolean mDestroyed;

    /**
     * One display row, built by convertToResolvedPermissionRequestData. The fields have package
     * access, so the sort comparator reads resolveDate directly.
     */
    public static class ResolvedPermissionRequestData implements Serializable {
        String roomId;
        String elementName;
        String requester;
        Date resolveDate;
        PermissionRequestType requestType;
        String resolvedBy;
        boolean isApproved;
        /**
         * isFile is true only for the three document result types. isWS is true for folder rows
         * whose path is null, "" or "/", and for every IManage folder row.
         */
        boolean isFile;
        boolean isWS;

        /**
         * The parameter order differs from the field order: requestType comes before resolveDate.
         * Callers must follow the parameter order, as the single call in the converter does.
         */
        public ResolvedPermissionRequestData(String roomId, String elementName, String requester,
                                             PermissionRequestType requestType,
                                             Date resolveDate, String resolvedBy, boolean isApproved, boolean isFile, boolean isWS) {

            this.roomId = roomId;
            this.elementName = elementName;
            this.requester = requester;
            this.resolveDate = resolveDate;
            this.requestType = requestType;
            this.resolvedBy = resolvedBy;
            this.isApproved = isApproved;
            this.isFile = isFile;
            this.isWS = isWS;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getName() {
            return elementName;
        }

        public String getRequester() {
            return requester;
        }

        public Date getResolveDate() {
            return resolveDate;
        }
        public PermissionRequestType getRequestType() {
            return requestType;
        }
        public String getResolvedBy() {
            return resolvedBy;
        }
        public boolean getIsApproved() {
            return isApproved;
        }
        public boolean getIsFile() {
            return isFile;
        }
        public boolean getIsWS()
        {
            return isWS;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_permission_requests_layout);

        // The list must exist before loadRequestHistory runs, because the background task clears
        // it and fills it in place.
        mResolvedPermissionRequests = new ArrayList<>();
        setTitle(R.string.permission_requests_history);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read on the UI thread before the task starts. doInBackground uses it to get the API
        // manager.
        mAccount = getValnoRoAPIClient().getAccount();

        mRequestsList = (ListView)findViewById(R.id.permitted_entities_list);
        // The history is loaded on every onCreate, so nothing is carried over when the activity is
        // recreated.
        loadRequestHistory();
    }


    private void loadRequestHistory() {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            private ProgressDialog spinner;
            // Set only when a ValnoroSDKException is caught. onPostExecute then replaces the
            // empty-history text with an error text.
            private boolean failed;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                spinner = new ProgressDialog(ResolvedPermissionRequestsListActivity.this);
                spinner.setTitle(getResources().getString(R.string.permission_requests_history));
                spinner.setMessage(getResources().getString(R.string.loading));
                // The user cannot cancel the spinner while loading. It is also published to
                // mLoadingSpinner so onDestroy can close it.
                spinner.setCancelable(false);
                spinner.show();
                mLoadingSpinner = spinner;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try{
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(ResolvedPermissionRequestsListActivity.this, mAccount);

                    // One empty request object is shared by all six calls. Only the two boolean
                    // flags differ between the calls.
                    ListLastResolvedFolderPermissionRequestsJson listLastResolvedFolderPermissionRequestsJson = new ListLastResolvedFolderPermissionRequestsJson();

                    ItemListJson resultDocuments = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedDocumentPermissionRequests(listLastResolvedFolderPermissionRequestsJson, false, false);
                    ItemListJson resultIManageDocuments = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedDocumentPermissionRequests(listLastResolvedFolderPermissionRequestsJson, true, false);
                    ItemListJson resultTransientDocuments = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedDocumentPermissionRequests(listLastResolvedFolderPermissionRequestsJson, true, true);

                    ItemListJson resultFolders = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedFolderPermissionRequests(listLastResolvedFolderPermissionRequestsJson, false, false);
                    ItemListJson resultIManageFolders = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedFolderPermissionRequests(listLastResolvedFolderPermissionRequestsJson, true, false);
                    ItemListJson resultTransientFolders = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedFolderPermissionRequests(listLastResolvedFolderPermissionRequestsJson, true, true);

                    // All six calls finish before the list is touched. If any call throws, the
                    // list keeps its earlier contents (empty on the first load) and no partial
                    // result is added. Clearing first stops a rerun from duplicating rows.
                    mResolvedPermissionRequests.clear();
                    mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(resultDocuments));
                    mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(resultIManageDocuments));
                    mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(resultFolders));
                    mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(resultIManageFolders));
                    mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(resultTransientFolders));
                    mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(resultTransientDocuments));

                    // The order of the addAll calls only matters for ties, since Collections.sort
                    // is stable. Comparing rhs to lhs gives descending order, so a row resolved at
                    // time 200 sorts before one resolved at time 100.
                    Collections.sort(mResolvedPermissionRequests, new Comparator<ResolvedPermissionRequestData>() {
                        @Override
                        public int compare(ResolvedPermissionRequestData lhs, ResolvedPermissionRequestData rhs) {
                            return rhs.resolveDate.compareTo(lhs.resolveDate);
                        }
                    });
                } catch (ValnoroSDKException e) {
                    // The exception is only logged here. Error display is left to onPostExecute
                    // through the failed flag.
                    WDLog.getLog().printStackTrace(e);
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (mDestroyed)
                    return;
                // The adapter is built even when the list is empty or the load failed, so the
                // ListView always gets an adapter.
                mAdapter = new ResolvedPermissionRequestsListAdapter(ResolvedPermissionRequestsListActivity.this, mResolvedPermissionRequests);
                if(mResolvedPermissionRequests.size() == 0)
                    showNoResults();
                // A failed load says so in place of the empty-history text.
                if (failed)
                    ((TextView) findViewById(R.id.no_results)).setText(getText(R.string.unknown_data_population_error));
                mRequestsList.setAdapter(mAdapter);
                // The spinner is not cancelable; it closes here, or in onDestroy.
                spinner.dismiss();
            }
        };

        // The task runs on the shared thread pool instead of AsyncTask's default serial executor,
        // so other queued tasks do not delay it.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns one list result into display rows. A null result, a null item list or an empty item
     * list gives an empty list. Each item is cast to BaseJson and always yields exactly one row.
     * The type checks are separate ifs, not else-ifs, so an item matching several types keeps the
     * values from the last matching block. An item matching none keeps the defaults below.
     */
    private ArrayList<ResolvedPermissionRequestData> convertToResolvedPermissionRequestData(com.valnoro.api.sdk.common.ItemListJson result) {
        ArrayList<ResolvedPermissionRequestData> returnResult = new ArrayList<>();

        if(result == null || result.getItems() == null || result.getItems().size() == 0)
            return returnResult;

        List items = result.getItems();
        for (Iterator i = items.iterator(); i.hasNext();) {
            BaseJson item =  (BaseJson) i.next();

            String elementName = "";
            String requester = "";
            String roomId = "";
            // requestType stays VIEW when the type string names no constant. In that case
            // Enum.valueOf throws, and each block catches and logs the exception.
            PermissionRequestType requestType = PermissionRequestType.VIEW;
            // The current time is used only when no type block matches, because every block
            // overwrites resolveDate.
            Date resolveDate = new Date();
            String resolveBy = "";
            boolean approved=false;
            boolean isFile=false;
            boolean isWS=false;


            if(item instanceof LastResolvedDocumentPermissionRequestResultJson){
                LastResolvedDocumentPermissionRequestResultJson actualDocument = (LastResolvedDocumentPermissionRequestResultJson)item;
                isFile=true;
                elementName = actualDocument.getDocumentName();
                requester=  actualDocument.getRequesterEmail();
                try {
                    // Enum.valueOf needs an exact, case-sensitive constant name. For example
                    // "view" would not match VIEW and would fall back to the default.
                    requestType = Enum.valueOf(PermissionRequestType.class, actualDocument.getRequestType());
                }catch (Exception e)
                {
                    WDLog.getLog().printStackTrace(e);
                }
                resolveDate = actualDocument.getActionDate();
                resolveBy = actualDocument.getAdminAddress();
                // A request counts as approved for any action string other than exactly "DENIED".
                // For example "APPROVED" gives true, and so does "denied".
                approved = !actualDocument.getActionTaken().equals("DENIED");
                // This type has a numeric room id, which is turned into a string. The transient
                // and IManage types store a workspace UUID string instead.
                roomId = String.valueOf(actualDocument.getRoomId());
            }
            if(item instanceof LastResolvedTransientDocumentPermissionRequestResultJson){
                LastResolvedTransientDocumentPermissionRequestResultJson actualDocument = (LastResolvedTransientDocumentPermissionRequestResultJson)item;
                isFile=true;
                elementName = actualDocument.getDocumentName();
                requester=  actualDocument.getRequesterEmail();
                try {
                    requestType = Enum.valueOf(PermissionRequestType.class, actualDocument.getRequestType());
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                resolveDate = actualDocument.getActionDate();
                resolveBy = actualDocument.getAdminAddress();
                approved = !actualDocument.getActionTaken().equals("DENIED");
                roomId = actualDocument.getWorkspaceUuid();
            }
            if(item instanceof LastResolvedIManageDocumentPermissionRequestResultJson){
                LastResolvedIManageDocumentPermissionRequestResultJson actualDocument = (LastResolvedIManageDocumentPermissionRequestResultJson)item;
                isFile=true;
                elementName = actualDocument.getDocumentName();
                requester=  actualDocument.getRequesterEmail();
                try {
                    requestType = Enum.valueOf(PermissionRequestType.class, actualDocument.getRequestType());
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                resolveDate = actualDocument.getActionDate();
                resolveBy = actualDocument.getAdminAddress();
                approved = !actualDocument.getActionTaken().equals("DENIED");
                roomId = actualDocument.getWorkspaceUuid();
            }
            if(item instanceof LastResolvedFolderPermissionRequestResultJson){
                LastResolvedFolderPermissionRequestResultJson actualFolder = (LastResolvedFolderPermissionRequestResultJson)item;
                requester=  actualFolder.getRequesterEmail();
                try {
                    requestType = Enum.valueOf(PermissionRequestType.class, actualFolder.getRequestType());
                }catch (Exception e)
                {
                    WDLog.getLog().printStackTrace(e);
                }
                resolveDate = actualFolder.getActionDate();
                resolveBy = actualFolder.getAdminAddress();
                approved = !actualFolder.getActionTaken().equals("DENIED");
                // A null, empty or "/" path means the request was for the workspace itself. The
                // row then takes the room name and is marked as a workspace.
                if(actualFolder.getFolderPath() == null || actualFolder.getFolderPath().equals("") || actualFolder.getFolderPath().equals("/")){//workspace
                    isWS=true;
                    elementName = actualFolder.getRoomName();
                }else {
                    isWS=false;
                    String folderPath = actualFolder.getFolderPath();
                    // A trailing slash is trimmed before taking the last segment. For example
                    // "/Projects/Q3/" becomes "/Projects/Q3", giving "Q3". For "Reports" with no
                    // slash, lastIndexOf returns -1, so substring(0) gives the whole string.
                    if (folderPath.endsWith("/"))
                        folderPath = folderPath.substring(0, folderPath.length() - 1);
                    elementName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                }
                roomId = String.valueOf(actualFolder.getRoomId());
            }
            if(item instanceof LastResolvedTransientFolderPermissionRequestResultJson){
                LastResolvedTransientFolderPermissionRequestResultJson actualFolder = (LastResolvedTransientFolderPermissionRequestResultJson)item;
                elementName = actualFolder.getFolderName();
                requester=  actualFolder.getRequesterEmail();
                try {
                    requestType = Enum.valueOf(PermissionRequestType.class, actualFolder.getRequestType());
                }catch (Exception e)
                {
                    WDLog.getLog().printStackTrace(e);
                }
                resolveDate = actualFolder.getActionDate();
                resolveBy = actualFolder.getAdminAddress();
                approved = !actualFolder.getActionTaken().equals("DENIED");
                // Same workspace rule as for the plain folder type. The room name then replaces
                // the folder name read above.
                if(actualFolder.getFolderPath() == null || actualFolder.getFolderPath().equals("") || actualFolder.getFolderPath().equals("/")){//workspace
                    isWS=true;
                    elementName = actualFolder.getRoomName();
                }
                else {
                    String folderPath = actualFolder.getFolderPath();
                    if (folderPath.endsWith("/"))
                        folderPath = folderPath.substring(0, folderPath.length() - 1);
                    elementName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                }
                roomId = actualFolder.getWorkspaceUuid();
            }
            // IManage folder rows are always treated as workspace rows named by the room name. No
            // folder path is checked.
            if(item instanceof LastResolvedIManageFolderPermissionRequestResultJson){
                LastResolvedIManageFolderPermissionRequestResultJson actualFolder = (LastResolvedIManageFolderPermissionRequestResultJson)item;
                requester=  actualFolder.getRequesterEmail();
                try {
                    requestType = Enum.valueOf(PermissionRequestType.class, actualFolder.getRequestType());
                }catch (Exception e)
                {
                    WDLog.getLog().printStackTrace(e);
                }
                resolveDate = actualFolder.getActionDate();
                resolveBy = actualFolder.getAdminAddress();
                approved = !actualFolder.getActionTaken().equals("DENIED");
                elementName = actualFolder.getRoomName();
                isWS=true;
                roomId = actualFolder.getWorkspaceUuid();
            }

            // The row is added whether or not any type block matched.
            returnResult.add(new ResolvedPermissionRequestData(roomId, elementName, requester, requestType, resolveDate, resolveBy, approved,isFile,isWS));
        }
        return returnResult;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    protected void onDestroy() {
        // The flag is set before the spinner is dismissed, so a task completing afterwards returns
        // early instead of building an adapter on a destroyed activity.
        mDestroyed = true;
        if (mLoadingSpinner != null && mLoadingSpinner.isShowing())
            mLoadingSpinner.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow, enabled in onCreate, just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Swaps the list layout for the no-results layout and sets the empty-history text.
     * onPostExecute may then overwrite that text with the error message.
     */
    private void showNoResults() {
        findViewById(R.id.no_results_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.permitted_entities_list_layout).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.no_results_image)).setImageResource(R.drawable.wd_ic_timetable_black_48dp);
        ((TextView) findViewById(R.id.no_results)).setText(getText(R.string.no_permission_requests_history));
    }


}
