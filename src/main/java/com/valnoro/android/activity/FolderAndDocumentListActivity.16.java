package com.valnoro.android.activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.UnlockDocumentsRequestJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity
        implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

	private FolderAndDocumentListAdapter mAdapter;
    private Sort mSort = Sort.BY_NAME;

    public static Integer PAGE_SIZE = 100;

    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private String mWorkspace;

    private Handler mHandler;

	private boolean refreshFilteredList = false;
    private boolean mRefreshingList = false;
	private boolean updateDocuemntFilteredListRunningFlag;

    private void lockFileAtDialogEnd(final boolean lockFile) {
        new android.os.AsyncTask<Void,Void,Void>(){

            BulkOperationResultJson result = null;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
                    // Only the first selected item is used, so the selection must be non-empty and
                    // its first entry must be a WDFile.
                    FolderOrDocument fod = mSellectedFoldersOrDocs.get(0);
                    DocumentJson di = api.getSyncedCacheApiClient().getDocumentInfo(fod.getGuid());
                    String mail = ValnoRoAccountManager.getMailFromAccountName(FolderAndDocumentListActivity.this, getAccount().name);

                    // The server already matches the request: the file is unlocked and an unlock
                    // was asked, or it is locked by this account and a lock was asked. Only the
                    // local state changes and no request is sent.
                    if( ( TextUtils.isEmpty( di.getLockingUserAddress() ) && !lockFile ) ||
                            ( !TextUtils.isEmpty( di.getLockingUserAddress() ) && lockFile &&
				    			di.getLockingUserAddress().compareToIgnoreCase(mail) == 0 ) )
				    {
				        ((WDFile)fod).setLockingUserAddress(lockFile? getAccount().name : null );
				        mAdapter.notifyDataSetChanged();
				        return null;
			    	}
			    	
			    	// The file is locked by another user, so that user is shown as the locker and
			    	// no lock is attempted.
			    	if( !TextUtils.isEmpty( di.getLockingUserAddress() ) && lockFile &&
			    			di.getLockingUserAddress().compareToIgnoreCase(mail) != 0 )
			    	{
			    		((WDFile)fod).setLockingUserAddress( di.getLockingUserAddress() );
				    	mAdapter.notifyDataSetChanged();
						Toast.makeText( FolderAndDocumentListActivity.this, R.string.file_lock_fail_toast, Toast.LENGTH_LONG ).show();
				    	return null;
			    	}

                    // if we reached here we issue a lock or unlock request on server

			    	
		    		if( lockFile )
		    		{
		    			
		    			LockDocumentsRequestJson lockReq = new LockDocumentsRequestJson();
		    			// The room must parse as an integer; if not, the catch below clears the
		    			// result and a failure toast follows.
		    			lockReq.setRoomId( Integer.valueOf( fod.getRoom() ) );
		    			Set<String> uuidSet = new HashSet();
		    			uuidSet.add( fod.getGuid() );
		    			lockReq.setDocumentUuids( uuidSet );
		    			
		    			result = api.getWebOnlyApiClient().lockDocuments( lockReq );
						
		    		}
		    		else
		    		{
		    			UnlockDocumentsRequestJson unlockReq = new UnlockDocumentsRequestJson();
		    			unlockReq.setRoomId( Integer.valueOf( fod.getRoom() ) );
		    			Set<String> uuidSet = new HashSet();
		    			uuidSet.add( fod.getGuid() );
		    			unlockReq.setDocumentUuids( uuidSet );
		    			
		    			result = api.getWebOnlyApiClient().unlockDocuments( unlockReq );
		    		}
		    		
		    		if( result.isFullSuccess() )
		    		{
        				((WDFile)fod).setLockingUserAddress(lockFile?getAccount().name:null);

                        // The returned info is discarded; the call is made only for its effect
                        // through the synced cache client.
                        api.getSyncedCacheApiClient().getDocumentInfo(fod.getGuid());
		    		}
                    
                    
                }
                catch( Exception ex)
                {
                    // Any failure, including a bad room id or a missing result, leaves result
                    // null, which onPostExecute reports as a failed lock or unlock.
                    result = null;
                }
                
                
               return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if( mAdapter==null) { return; }


		    	if( result == null || !result.isFullSuccess() )
		    	{
		    		Toast.makeText( FolderAndDocumentListActivity.this, 
		    				lockFile? R.string.file_lock_fail_toast : R.string.file_unlock_fail_toast, Toast.LENGTH_LONG ).show();
		    	}
		    	else
		    	{
					// After a successful change the whole list is reloaded rather than only the
					// one changed item.
					List<FolderOrDocument> list = mAdapter.refreshList(null).getItems();
					mAdapter.repopulate( list);
					mAdapter.notifyDataSetChanged();
					Toast.makeText(FolderAndDocumentListActivity.this, lockFile ? R.string.file_lock_success_toast : R.string.file_lock_unlock_toast, Toast.LENGTH_SHORT).show();
				}
            }
        }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isInRoot() {

        return isInRoot(mWorkspace);

    }

    public static boolean isInRoot(String workspace){
        // Root views are the inbox, sent items and every filtered list.
        return isInbox(workspace) || isSentItems(workspace) || isInFilteredList(workspace);
    }

    public boolean isInFilteredList(){

        return isInFilteredList(mWorkspace);

    }

    public static boolean isInFilteredList(String workspace){
        return isAllOfflineFilesOnly(workspace)
                || isFavoriteFilesOnly(workspace)
                || isRecentFilesOnly(workspace)
                || isPendingAcknowledgementFilesOnly(workspace);
    }

    public  void stopUpdateDocuemntFilteredListIfRunning(){
        this.updateDocuemntFilteredListRunningFlag = false;
    }
    
    private void updateDocuemntFilteredList(){
        android.os.AsyncTask<Void, Void, FolderAndDocumentList> listTask = new android.os.AsyncTask<Void, Void, FolderAndDocumentList>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected FolderAndDocumentList doInBackground(Void... params) {
                mRefreshingList = true;
                updateDocuemntFilteredListRunningFlag = true;
                ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
                FolderAndDocumentList list = null;

                // Each filter id maps to its own query: "-5" lists recent workspace folders, "-4"
                // favorites, "-6" read-confirmed unread documents and "-3" items saved for
                // offline. Any other id leaves the list null.
                if( mWorkspace!=null && mWorkspace.equals("-5")) {
                    try {
                        PagingItemListJson recent = api.getCacheOnlyApiClient().listRecentWSFolders(
                                mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.LAST_VIEWED : ApiDocumentOrderSDS.NAME,
                                false, 0, PAGE_SIZE, null, mAdapter.MAX_LIMIT_RECENT_FILTER);
                        list = new FolderAndDocumentList(recent);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        list = null;
                    }
                }
                if( mWorkspace!=null && mWorkspace.equals("-4")) {
                    try {
                        // The count covers every page already loaded, e.g. 3 pages times PAGE_SIZE
                        // 100 asks for 300 items in one request.
                        int count = mAdapter.getPagesToFetch() * PAGE_SIZE;
                        ApiDocumentOrderSDS order;
                        // Both starred-date sorts map to TYPE order; the name sorts map to NAME
                        // and every other sort to MODIFIED_DATE.
                        if (mSort != Sort.BY_STARRED_DATE_DEC && mSort != Sort.BY_STARRED_DATE) {
                            if (mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC) {
                                order = ApiDocumentOrderSDS.MODIFIED_DATE;
                            } else {
                                order = ApiDocumentOrderSDS.NAME;
                            }
                        } else {
                            order = ApiDocumentOrderSDS.TYPE;
                        }
                        // The synced cache call comes first and its result is discarded; the same
                        // query is then read back from the cache-only client, so the list shows
                        // what the first call left in the cache. Keep this order.
                        mAdapter.getListFavoriteDocuments(api.getSyncedCacheApiClient(), order, !mSort.getAscending(), 0, count, null);
                        PagingItemListJson favorites = mAdapter.getListFavoriteDocuments(api.getCacheOnlyApiClient(), order, !mSort.getAscending(), 0, count, null);
                        list = new FolderAndDocumentList(favorites);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                if( mWorkspace!=null && mWorkspace.equals("-6")) {
                    try {
                        int count = mAdapter.getPagesToFetch() * PAGE_SIZE;
                        mAdapter.getListDocumentsReadConfirmedUnread(api.getSyncedCacheApiClient(),
                                mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderVDR.LAST_UPDATED : ApiDocumentOrderVDR.NAME,
                                !mSort.getAscending(), 0, count, null);
                        PagingItemListJson unread = mAdapter.getListDocumentsReadConfirmedUnread(api.getCacheOnlyApiClient(),
                                mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderVDR.LAST_UPDATED : ApiDocumentOrderVDR.NAME,
                                !mSort.getAscending(), 0, count, null);
                        list = new FolderAndDocumentList(unread);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                if( mWorkspace!=null && mWorkspace.equals("-3")){
                    try {
                        // Unlike favorites and unread, the offline query asks for a single page of
                        // PAGE_SIZE items.
                        PagingItemListJson offline = mAdapter.getListSavedForOfflineItems(
                                mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.MODIFIED_DATE : ApiDocumentOrderSDS.NAME,
                                !mSort.getAscending(), PAGE_SIZE, null);
                        list = new FolderAndDocumentList(offline);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // Favorites and unread were already synced above, so only the recent and offline
                // lists refresh each item from the web.
                if( list != null && list.getItems() != null && !(mWorkspace!=null && (mWorkspace.equals("-4") || mWorkspace.equals("-6")))) {
                    
                    Iterator<FolderOrDocument> iter = list.getItems().iterator();
                    
                    while (iter.hasNext()) {
                        // Stopping early, by stopUpdateDocuemntFilteredListIfRunning or by losing
                        // the network, still returns the list gathered so far, with only some
                        // items refreshed.
                        if(updateDocuemntFilteredListRunningFlag==false || !NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this) ){
                            return list;
                        }
                        FolderOrDocument fd = iter.next();
                        // The flag is false while the request is being issued and true after it
                        // returns, so the handler asks for a list refresh only on messages that
                        // arrive once the call is done.
                        refreshFilteredList = false;
                        try {
                            Handler handler = new Handler(Looper.getMainLooper()){
                                @Override
                                public void handleMessage(Message msg) {
                                    if (refreshFilteredList) {

                                        refreshFilteredList = false;
                                        // wait before asking the main handler to refresh the list

                                        try {
                                            // This delay runs on the main looper before message 0
                                            // is sent to mHandler.
                                            Thread.sleep(3000L);
                                        } catch (InterruptedException e) {
                                            WDLog.getLog().printStackTrace(e);
                                        }

                                        mHandler.sendEmptyMessage(0);
                                    }
                                }
                            };
                            if (fd instanceof WDFile) {
                                api.getSyncingWebAndUpdateCacheApiClient(handler).getDocumentInfo(fd.getGuid());
                            } else if (fd instanceof WDFolder) {

                                GetFolderInfoJson gfi = new GetFolderInfoJson();
                                // The folder GUID is used only when the server supports folder
                                // GUIDs, the workspace is not CMIS and the item has a GUID;
                                // otherwise the full path identifies the folder.
                                if( ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null &&
                                        !ValnoroSdkCmis.isWorkspaceCmis(fd.getRoom())  && fd.getGuid() != null) {
                                    gfi.setFolderGuid(fd.getGuid());
                                } else {
                                    gfi.setPath(fd.getFullPath());
                                }
                                // A room that is not an integer throws here; the catch below logs
                                // it and the loop moves on to the next item.
                                gfi.setRoomId(Integer.parseInt(fd.getRoom()));
                                api.getSyncingWebAndUpdateCacheApiClient(handler).getFolderInfo(gfi);
                            } else {
                                // Anything that is neither a WDFile nor a WDFolder is treated as a
                                // WDWorkspace.
                                api.getSyncingWebAndUpdateCacheApiClient(handler).getWorkspaceInfo(((WDWorkspace)fd).getWorkspaceId());

                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                        refreshFilteredList = true;
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(FolderAndDocumentList aVoid) {
                mRefreshingList = false;
                updateDocuemntFilteredListRunningFlag = false;
                // The message is hidden only for a non-empty list, but an empty list still
                // repopulates the adapter below.
                if( aVoid != null && aVoid.getItems() != null && aVoid.getItems().size() != 0 ) {
						hideMessage();
                }
                if (mAdapter != null && aVoid != null && aVoid.getItems() != null) {

                    mAdapter.repopulate(aVoid.getItems());
                }

                onRefreshStart( false );

                refreshLeftPane();
            }
        };

        // A new fixed pool is created on every call, and this task is its only job.
        listTask.executeOnExecutor( Executors.newFixedThreadPool( Util.MAX_TOTAL_THREAD_POOL_ALLOWED ) );
    }

	private WorkspaceInfoJson getWorkspaceInfoFromFod(FolderOrDocument fod){
		return getWorkspaceInfoFromFod( mWorkspace, fod );
	}

	private static WorkspaceInfoJson getWorkspaceInfoFromFod( String workspace, FolderOrDocument fod){
		WorkspaceInfoJson wsInfo = null;

		// An item with no room gets "-2" when it has FULL access and "-1" otherwise.
		String workspaceId = fod.getRoom() != null?fod.getRoom() : (fod.getAccessLevel() == DocumentAccessLevel.FULL ? "-2" : "-1");

		// A CMIS workspace id is replaced by its numeric workspace id before the lookup.
		if( fod.getRoom()!=null && ValnoroSdkCmis.isWorkspaceCmis( workspaceId )){
			workspaceId = String.valueOf( ValnoroSdkCmis.getWorkspaceId(workspaceId) );
		}

		try {
			ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
            // Outside the root views the info comes from the cache only; in root views it is
            // synced from the web, and the id "0" is never looked up.
            if( !FolderAndDocumentListActivity.isInRoot( workspace ) ) {
                wsInfo = api.getCacheOnlyApiClient().getWorkspaceInfo(workspaceId);
            } else {
                if(  workspaceId != null && !workspaceId.equals("0") ) {
                    wsInfo = api.getSyncingWebAndUpdateCacheApiClient().getWorkspaceInfo(workspaceId);
                }
             }

		} catch (ValnoroSDKException e) {
			// On an SDK error the method returns null, so callers must handle a missing workspace
			// info.
			WDLog.getLog().printStackTrace( e );
		}

		return wsInfo;
	}
	
}
