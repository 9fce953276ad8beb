/*
 * Reloads the signed-in user's data and related server state on a background thread, then applies
 * passcode rules and reports to a listener on the main thread. doInBackground fetches user data
 * and, when present, refreshes abilities, workspace roles, external repositories, user keys, room
 * lists, workspaces, document counts, permission requests and notifications through the API
 * manager's clients. The choice of client often depends on populateImmediately, cached user keys
 * or server capability values. isErrorOccurred, serverErrorCode and userDetails are written by the
 * background step and read by onPostExecute. The listener is called twice: onBackgroundJobDone
 * first, then onFinished.
 */
package com.valnoro.android.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ReconnectActionsTask;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserKeysJson;

/**
 * An asynchronous task to reload all the user details.
 */
public class ReloadUserDetailTask extends AsyncTask<Void, Void, Boolean> {

    private final ValnoRoApiManager valnoRoApiManager;
    private final ReloadDataTaskListener reloadDataTaskListener;
    private final AbstractBaseListActivity context;
    /**
     * True lists rooms from the web with cache update; false lists them only from the synced cache
     * and the cache.
     */
    private final boolean populateImmediately;
    /**
     * Never read here; only passed through to onFinished.
     */
    private final boolean notifyDataSetChanged;
    /**
     * Passed to the web client only when user keys are already cached and when keys are fetched
     * after a cache miss.
     */
    private final Handler refreshHandler;
    private boolean isErrorOccurred = false;
    /**
     * Stays null when there is no API client, because doInBackground returns before setting it.
     */
    private ResultCode serverErrorCode;
    private UserDataJson userDetails;
    private final ValnoRoAPIClient valnoRoAPIClient;

    /**
     * Same as the full constructor with notifyDataSetChanged set to false.
     */
    public ReloadUserDetailTask(ReloadDataTaskListener reloadDataTaskListener,
                                ValnoRoApiManager valnoRoApiManager,
                                ValnoRoAPIClient valnoRoAPIClient,
                                AbstractBaseListActivity context,
                                boolean populateImmediately,
                                Handler refreshHandler) {
        this(reloadDataTaskListener,
                valnoRoApiManager,
                valnoRoAPIClient,
                context,
                populateImmediately,
                false
                , refreshHandler );

    }

    public ReloadUserDetailTask(ReloadDataTaskListener reloadDataTaskListener,
                                ValnoRoApiManager valnoRoApiManager,
                                ValnoRoAPIClient valnoRoAPIClient,
                                AbstractBaseListActivity context,
                                boolean populateImmediately,
                                boolean notifyDataSetChanged,
                                Handler refreshHandler
                                ) {
        this.reloadDataTaskListener = reloadDataTaskListener;
        this.valnoRoApiManager = valnoRoApiManager;
        this.valnoRoAPIClient = valnoRoAPIClient;
        this.context = context;
        this.populateImmediately = populateImmediately;
        this.notifyDataSetChanged = notifyDataSetChanged;
        this.refreshHandler = refreshHandler;
    }

    /**
     * After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener hears
     * nothing.
     */
    public void cancelTask(){
        cancel(true);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isErrorOccurred = false;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        // With no API client nothing is fetched and the task reports true. serverErrorCode stays
        // null, so the passcode block in onPostExecute is skipped.
        if (valnoRoAPIClient != null) {
            try {
                userDetails = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getUserData();

                // A null user data result skips every refresh below, yet the task still ends as a
                // success.
                if(userDetails != null){
                    ValnoroSingleton.abilities = userDetails.getAbilities();
                    context.getIntent().putExtra("user_detail",userDetails);

                    //reload organization workspace roles
                    ListOrganizationWorkspaceRolesRequestJson orgWorkspaceRolesReq = new ListOrganizationWorkspaceRolesRequestJson();
                    // Workspace roles come from the web only when the server reports the role
                    // builder value; otherwise they come from the cache alone.
                    if(ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_ROLE_BUILDER) != null)
                        ValnoroSingleton.setOrganizationWorkspaceRoles(valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listOrganizationWorkspaceRoles(orgWorkspaceRolesReq));
                    else
                        ValnoroSingleton.setOrganizationWorkspaceRoles(valnoRoApiManager.getCacheOnlyApiClient().listOrganizationWorkspaceRoles(orgWorkspaceRolesReq));

                    //list external repos
                    ValnoroUtils.updateExternalRepos(true);

                    UserKeysJson userKeysJson = valnoRoApiManager.getCacheOnlyApiClient().getUserKeys(context, userDetails.getEmail().split("@")[1],
                            userDetails.getEmail().split("@")[0]);


                    if (populateImmediately) {
                        //all rooms
                        ItemListJson itemListAllRooms = null;

                        // The refresh handler is attached only when user keys were found in the
                        // cache.
                        if (userKeysJson == null) {
                            itemListAllRooms =  ValnoroUtils.listRoomsByType( valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(), true, false, true);
                        }else{
                            itemListAllRooms = ValnoroUtils.listRoomsByType(valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(refreshHandler), true, false, true);
                        }
                        //for iManage or when no rooms were found, list the rooms again
                        boolean isIManage = IManageUtil.isIManageConnector(NavigationListAdapter.getItemSelected() == null || NavigationListAdapter.getItemSelected().getExternalRepositoryId() == null ? null : NavigationListAdapter.getItemSelected().getExternalRepositoryId());
                        // Lists rooms a second time, from the synced cache for the connector and
                        // from the web otherwise; the result of that call is not used.
                        if(isIManage || itemListAllRooms == null || itemListAllRooms.getItems() == null || itemListAllRooms.getItems().size() == 0){
                            if(isIManage)
                                ValnoroUtils.listRoomsByType(valnoRoApiManager.getSyncedCacheApiClient(), true, false, true);
                            else
                                ValnoroUtils.listRoomsByType(valnoRoApiManager.getWebOnlyApiClient(), true, false, true);
                        }
                    }else {
                        //all rooms from synced cache
                        ValnoroUtils.listRoomsByType(valnoRoApiManager.getSyncedCacheApiClient(), true, false, true);

                        //all rooms from cache only
                        ValnoroUtils.listRoomsByType(valnoRoApiManager.getCacheOnlyApiClient(), true, false, true);
					}

                    //no cached user keys, fetch them from the web
                    if(userKeysJson == null) {
                        try {
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(refreshHandler).getUserKeys(context, userDetails.getEmail().split("@")[1],
                                userDetails.getEmail().split("@")[0]);
                        } catch (ValnoroSDKException ex) {
                            WDLog.getLog().printStackTrace(ex);
                            throw ex;
                        }
                    }

                    //refresh the local cache of the workspaces
                    ValnoroUtils.updateWorkspacesInSingleton(context, valnoRoAPIClient.getAccount(), true);

                    //refresh the total number of documents in exchange
                    try {
                        // Counts are requested with both flag values; failures are logged and do
                        // not fail the reload.
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getTotalNumberOfDocumentsInExchange(true);
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getTotalNumberOfDocumentsInExchange(false);
                    } catch (ValnoroSDKException ex){
                        WDLog.getLog().printStackTrace(ex);
                    }

                    try {
                        //refresh document permission requests
                        ListDocumentsPermissionRequestsJson request = new ListDocumentsPermissionRequestsJson();
                        // The trailing comments give the meaning of each flag pair; the third call
                        // only runs when the server reports the iManage repository type.
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listDocumentsPermissionRequests(request, false, false);    //own workspaces
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listDocumentsPermissionRequests(request, true, false);    //others

                        if(ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null){
                            valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listDocumentsPermissionRequests(request, true, true);    //others external
                        }

                    } catch (ValnoroSDKException ex){
                        WDLog.getLog().printStackTrace(ex);
                    }

                    // When embedded notifications are supported, the first page of up to 100
                    // unread notifications is requested. This call has no local catch, so its
                    // failure fails the whole reload. Otherwise folder permission requests are
                    // refreshed instead.
                    if(ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null){
                       //refresh the cache of notifications
                       ListAllNotificationsJson request = new ListAllNotificationsJson();
                       PaginationJson paginationRequest = new PaginationJson();
                       paginationRequest.setPageSize(100);
                       paginationRequest.setPageNumber(0);
                       request.setPaginationJson(paginationRequest);
                       request.setFilter("UNREAD");
                       valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listAllEmbeddedNotificationsList(request);
                    }else{
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_REQUESTS) != null) {
                            try {
                                //refresh folder permission requests
                                ListFolderPermissionRequestsJson folderRequest = new ListFolderPermissionRequestsJson();
                                // own workspaces
                                valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listFolderPermissionRequests(folderRequest, false, false);
                                //others
                                valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listFolderPermissionRequests(folderRequest, true, false);
                                if(ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null){
                                    valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listFolderPermissionRequests(folderRequest, true, true);    //others external
                                }
                            } catch (ValnoroSDKException ex){
                                WDLog.getLog().printStackTrace(ex);
                            }
                        }
                    }
                }
                // Reached whenever nothing threw, including the case where user data was null.
                isErrorOccurred = false;
                serverErrorCode = ResultCode.SUCCESS;
                result = true;
            } catch (Exception ex) {
                // Any exception defaults to NETWORK_ERROR. SDK error 439 maps to
                // ORG_LICENSE_EXPIRED and 207 to DEVICE_TYPE_NOT_ALLOWED. A token-expired
                // exception is checked last, so INVALID_OAUTH_GRANT wins whenever it applies.
                isErrorOccurred = true;
                serverErrorCode = ResultCode.NETWORK_ERROR;

                if(ex instanceof ValnoroSDKException){
                    ValnoroSDKException sdkException = (ValnoroSDKException) ex;
                    if(sdkException.getErrorCode() == 439) {
                        serverErrorCode = ResultCode.ORG_LICENSE_EXPIRED;
                    }
                    if(sdkException.getErrorCode() == 207){
                        serverErrorCode = ResultCode.DEVICE_TYPE_NOT_ALLOWED;
                    }
                }
                if(ex instanceof ValnoroSDKTokenExpiredException){
                    serverErrorCode = ResultCode.INVALID_OAUTH_GRANT;
                }
                ex.printStackTrace();
            }
        }else{
            return true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Fires before reconnect actions and passcode rules, so the listener learns the background
        // work has ended before onFinished.
        if (reloadDataTaskListener != null) {
            reloadDataTaskListener.onBackgroundJobDone();
        }
        // Runs only on full success with user data present; errors and the no-client case skip it.
        if(!isErrorOccurred && ResultCode.SUCCESS.equals(serverErrorCode) && userDetails!= null) {

            // Uses the thread-pool executor so it does not wait behind tasks on AsyncTask's
            // default serial executor.
            new ReconnectActionsTask(context).executeOnExecutor(THREAD_POOL_EXECUTOR);


            //pin required
            if(ValnoroSDKUtils.isMDMEnvironment(context) || userDetails.getAbilities() == null || !userDetails.getAbilities().isPinRequired()){
                PasscodeHelper.enforcePasscode(context, false);
            }else{
                PasscodeHelper.enforcePasscode(context, true);
            }
        }

        if (reloadDataTaskListener != null) {
            // result is false after an exception and true otherwise, including when no API client
            // was set.
            reloadDataTaskListener.onFinished(result, isErrorOccurred, serverErrorCode, userDetails, notifyDataSetChanged);
        }
    }

    /**
     * Implementers receive onBackgroundJobDone, then onFinished, once per completed run; neither
     * is called if the task is cancelled.
     */
    public interface ReloadDataTaskListener{
        void onBackgroundJobDone();
        void onFinished(Boolean result, boolean isErrorOccurred, ResultCode serverErrorCode, UserDataJson userDetails, boolean notifyDataSetChanged);
    }
}
