/*
 * Loads, on a background AsyncTask, the users and groups that a share may be sent to, and offers
 * them as autocomplete suggestions and as expandable group and user lists. The constructor starts
 * GetWorkspaceGroupsTask for four share states. The task fills mUsersOnly and mGroupsOnly, then
 * merges them into mAllPermittedGroups while holding that list's lock. GroupFilter reads
 * mAllPermittedGroups under the same lock and publishes a filtered copy into mFilteredGroups,
 * which getCount, getItem, getItemAt and getView read. addressAdded and addressRemoved flip
 * selection flags, and selected entities drop out of later filter results.
 */
package com.valnoro.android.autocomplete.adapter;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.SendMessageActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.WorkspaceEntity;
import com.valnoro.android.model.WorkspaceEntityList;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.EntityInRoomResponseJson;
import com.valnoro.api.sdk.json.GetGroupInfoJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class AutoCompleteGroupAdapter extends AutoCompleteBaseAdapter implements Filterable{
	 /**
	  * Placed between an entity's name and its UUID-shaped address in
	  * WorkspaceEntityListItem.getAutoCompleteName.
	  */
	 public static String ActiveDirectoryHideUUIDSeperator = 
	            "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
	    private Activity                     mAct;
		private ValnoRoAPIClient            mApiClient;
		private Account                      mAccount;
		/**
		 * Users followed by groups, each part sorted on its own. It is also the lock object shared
		 * by the load task and GroupFilter.
		 */
		private List<WorkspaceEntityListItem> mAllPermittedGroups;		
		/**
		 * Result of the last published filter pass. Positions passed to getItem, getItemAt and
		 * getView index into this list.
		 */
		private List<WorkspaceEntityListItem> mFilteredGroups;		
		/**
		 * Kept equal to mFilteredGroups' size by publishResults. It stays 0 until the first filter
		 * result is published.
		 */
		private int mFilteredAddressesSize;
		private GetWorkspaceGroupsTask mGetGroupsTask;
		private ProgressBar mProgressSpinner;
		private List<WorkspaceEntityListItem> mUsersOnly;
		private List<WorkspaceEntityListItem> mGroupsOnly;
		private OrganizationPolicy.ShareState mShareState;
		private String mGUID;
		private String mRoomId;
		private boolean mIsToAllGroups;
		private WorkspaceEntityListItem mIsToAllGroupsEntity;
		/**
		 * Null until getAllPermitedMembersOption runs. From then on it holds exactly one
		 * AllPermitedMembersUser.
		 */
		private List<HelpAddUserAdapter.AddUserItem> mOneForAll;
		/**
		 * When non-null, the SEND_MESSAGE load lists permissions of this folder instead of a
		 * single document.
		 */
		private String mFolderId;
		
	    public AutoCompleteGroupAdapter(FragmentActivity activity, int fragmentResourceId, String roomId, String guid, OrganizationPolicy.ShareState shareState, boolean isToAllGroups, ProgressBar progressSpinner, boolean setToAllGroups) {
	        // Delegates to the main constructor, passing a null folder id.
	        this(activity, fragmentResourceId, roomId, guid, shareState, isToAllGroups, progressSpinner, null);
	    }
	
	    public AutoCompleteGroupAdapter(FragmentActivity activity, int fragmentResourceId, String roomId, String guid, OrganizationPolicy.ShareState shareState, boolean isToAllGroups, ProgressBar progressSpinner, String folderId){
	    	super(activity, fragmentResourceId);
	    	mAct = activity;
			mProgressSpinner = progressSpinner;
			// Kept hidden until onPreExecute shows it while the load runs.
			if (mProgressSpinner != null)
				mProgressSpinner.setVisibility(View.GONE);
			mAllPermittedGroups = new ArrayList<WorkspaceEntityListItem>();
			mUsersOnly = new ArrayList<WorkspaceEntityListItem>();
			mGroupsOnly = new ArrayList<WorkspaceEntityListItem>();
			mFilteredGroups = new ArrayList<WorkspaceEntityListItem>();
			mFilteredAddressesSize = 0;
			mRoomId = roomId;
			mGUID = guid;
			mFolderId = folderId;
			mShareState = shareState;
			
			// Only these four share states start a load. For any other state the lists stay empty,
			// so every filter pass yields nothing.
			if ((shareState == OrganizationPolicy.ShareState.SELECTED_GROUPS) || (shareState == OrganizationPolicy.ShareState.SELECTED_GROUPS_USERS) || (shareState == OrganizationPolicy.ShareState.SELECTED_USERS) || (shareState == OrganizationPolicy.ShareState.SEND_MESSAGE))
			{
				// The task reads mShareState, mRoomId, mGUID and mFolderId, so those fields must
				// be assigned before execute().
				mGetGroupsTask = new GetWorkspaceGroupsTask();
				mGetGroupsTask.execute();
			}
			mIsToAllGroups = isToAllGroups;
			// Pseudo entity for the "to all groups" chip. Its name is the chip text, which
			// findAddressAndSetSelected compares against.
			mIsToAllGroupsEntity = new WorkspaceEntityListItem(activity.getResources().getString(R.string.composer_to_all_groups_chip_text));
	    }

	    @Override
	    public int getCount() {
	        // Counts the filtered suggestions, not all loaded entities. It reads 0 before any
	        // filter pass has published.
	        return mFilteredAddressesSize;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public void initLoader(int fragmentResourceId) {
	    }

	    @Override
	    public String getItem(int position) {
	        // Returns the chip text, built by WorkspaceEntityListItem.getAutoCompleteName, not the
	        // display name shown in the row.
	        return mFilteredGroups.get(position).getAutoCompleteName();
	    }
	    
   		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Inflates a row only when there is no recycled view to reuse.
	        if (convertView == null) {
	            LayoutInflater inflater =
	                    (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.composer_auto_complete_list_item, null);
	        }
	
	        TextView txtName = (TextView) convertView.findViewById(R.id.tvContactNameEmail);
	        WorkspaceEntity ent = mFilteredGroups.get(position);
	        String displayName = ent.getDisplayName();
	        txtName.setText(displayName);
	
	        ImageView profileImg = (ImageView) convertView.findViewById(R.id.imgContactIcon);
	        // Any entity type not named in the switch keeps this group icon as its default.
	        int res = R.drawable.wd_ic_group_black_24dp;
	        switch (ent.getEntityType())
	        {
		        case ACTIVE_DIRECTORY_GROUP:
		            res = R.drawable.ad_group;
		        	break;
		        case USER:
		            res = R.drawable.wd_ic_person_black_24dp;
		        	break;
		        case GROUP:
		            res = R.drawable.wd_ic_group_black_24dp;
		        	break;
	        }	            
	        profileImg.setImageResource(res);
	
	        return convertView;
	    }
	
	    @Override
	    public Filter getFilter() {
	        return new GroupFilter();
	    }
	
	    @Override
	    public void recycle() {
	        // Cancels with interruption, and only when the task is in RUNNING state. After this,
	        // mAct is null, so a later onPostExecute matches none of its instanceof checks.
	        if (mGetGroupsTask != null) {
	            if (mGetGroupsTask.getStatus() == AsyncTask.Status.RUNNING) {
	                mGetGroupsTask.cancel(true);
	            }
	        }
	
	        mAct = null;
	    }
	    
		@Override
	    public void	addressAdded(String address) 
		{
			findAddressAndSetSelected(address, true);
	    }
		
		@Override
		public void addressRemoved(String address) 
		{
			findAddressAndSetSelected(address, false);
		}	    
		
	    /**
	     * Checks three cases in order. The first is the "to all groups" chip, matched by name and
	     * only when that option is on. The second is the single all-permitted-members item,
	     * matched by display name. The third is every loaded entity whose email equals the given
	     * value. When several entities share that email, all of them are flagged. Selected
	     * entities are skipped by GroupFilter.
	     */
	    private void findAddressAndSetSelected(String uuid, boolean isSelected)
	    {
	    	if (mIsToAllGroups && mIsToAllGroupsEntity.getName().equals(uuid))
	    	{
	    		mIsToAllGroupsEntity.setIsSelected(isSelected);
	    	}
	    	else if (mOneForAll != null && mOneForAll.size() == 1 && mOneForAll.get(0).getDisplayName().equals(uuid))
	    	{
	    		mOneForAll.get(0).setIsSelected(isSelected);
	    	}
	    	else
	    	{
	    		for (WorkspaceEntityListItem entity : mAllPermittedGroups)
	    		{
	    			if (entity.getEmail().equals(uuid))
	    				entity.setIsSelected(isSelected);
	    		}
	    	}
	    }

	    private class GroupFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null result makes publishResults keep the previous mFilteredGroups and count.
				if (mFilteringDisabled)
					return null;
				
				// A null constraint leaves this list empty. Otherwise entities match by
				// case-insensitive substring of the name. For example, "eng" matches "Engineering"
				// and "QA Engineers", unless they are already selected.
				List<WorkspaceEntityListItem> filteredGroups = new ArrayList<WorkspaceEntityListItem>();
				// Holds the same lock the load task uses while it rebuilds mAllPermittedGroups, so
				// the loop never sees a partly merged list.
				synchronized (mAllPermittedGroups) {
				for (WorkspaceEntityListItem entity : mAllPermittedGroups) {
					if (constraint != null)
					{
						if (!entity.isSelected && StringUtils.containsIgnoreCase(entity.getName(), constraint.toString()))
							filteredGroups.add(entity);
					}
				}
				}
	
				FilterResults result = new FilterResults();
				result.values = filteredGroups;
				// publishResults copies this into the field read by getCount(), so it must stay
				// equal to the size of the list.
				result.count = filteredGroups.size();
				return result;
			}
	
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The results are copied into mFilteredGroups on the UI thread. The view takes
				// its rows from mFilteredGroups through getCount() and getItem().
				if (results != null) {
					// The values object is always the List built in performFiltering, which makes
					// the unchecked cast hold.
					mFilteredGroups = (List<WorkspaceEntityListItem>) results.values;
					mFilteredAddressesSize = results.count;
				}
				AutoCompleteGroupAdapter.this.notifyDataSetChanged();
	            // Clears the base adapter's own items. Rows still come from mFilteredGroups
	            // through getCount() and getItem().
	            AutoCompleteGroupAdapter.this.clear();
	            AutoCompleteGroupAdapter.this.notifyDataSetInvalidated();
			}
	    }
	
	    /**
	     * Loads the permitted users and groups of the workspace
	     */
	    private final class GetWorkspaceGroupsTask extends AsyncTask<Void, Void, Boolean> {
	        /**
	         * -1 means no error. Otherwise it holds a string resource id that onPostExecute shows.
	         * Network, account and server failures all map to the same message.
	         */
	        private int mError = -1;
	
	        @Override
	        protected Boolean doInBackground(Void... args) {
	            try {
	                if (!isCancelled()) {
	                    // If there is no active account, mApiClient stays null. The task then
	                    // skips all loading and returns false without setting an error.
	                    mAccount = ValnoRoAccountManager.getActiveAccount(mAct);
	                    if (mAccount != null) {
	                        mApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mAct, mAccount);
	                    }
	                }
	
	                if (!isCancelled() && mApiClient != null) {
	                	// The send-message path returns true even when getSendMessageGroups logged
	                	// a failure and returned early with nothing loaded.
	                	if (mShareState == OrganizationPolicy.ShareState.SEND_MESSAGE)
	                	{
	                		getSendMessageGroups();
	                		return true;
	                	}
	                	// Falls back to VIEWER when the workspace info lookup throws, so a failed
	                	// lookup never grants the ADMIN paths below.
	                	RoomAccessLevel accessLevel = RoomAccessLevel.VIEWER;
		        		try
		        		{
		        			accessLevel = ValnoRoComponentManager.getValnoRoApiManager(mAct, mApiClient.getAccount()).getWebAndCacheApiClient().getWorkspaceInfo(mRoomId).getAccessLevel();
		        		}
		        		catch (ValnoroSDKException e)
		        		{
		        			WDLog.getLog().printStackTrace(e);
		        		}
		
	                    // Users are loaded when the share state allows users, or when the current
	                    // account is a workspace ADMIN.
	                    if ((mShareState == OrganizationPolicy.ShareState.SELECTED_GROUPS_USERS) || (mShareState == OrganizationPolicy.ShareState.SELECTED_USERS) || (accessLevel == RoomAccessLevel.ADMIN)) {
	                        WorkspaceEntityList users = mApiClient.getPermittedUsers(mGUID);
	                        if (users != null) {
	                            List<WorkspaceEntity> entities = users.getItems();
	                            if (entities != null)
	                            {
	                            	for (WorkspaceEntity entity : entities) 
	                            	{
	                            		mUsersOnly.add(new WorkspaceEntityListItem(entity));
	                            	}
	                                Collections.sort(mUsersOnly, new WorkspaceAlphebeticalComparator());
	                            }
	                        }
	                    }

	                    // Only the Administrators group is offered when sharing with workspace admins is allowed
	                    // but sharing with all selected workspace groups is not
	                    boolean shareWithAdmins = false;
	                    // shareWithAdmins ends true only when sharing with workspace admins is
	                    // allowed and the two group permissions are not both allowed. For example,
	                    // admins true, all groups true and selected groups false gives true. All
	                    // three true gives false. Any exception leaves it false.
	                    if (mShareState == OrganizationPolicy.ShareState.SELECTED_USERS)
	                    {
							try {
								UserDataJson udata = ValnoRoComponentManager.getValnoRoApiManager(mAct, mApiClient.getAccount()).getCacheOnlyApiClient().getUserData();
		                	    shareWithAdmins = udata.getOrganizationPolicyJson().getIsAllowedToShareDocumentsWithWorkspaceAdmins();
								shareWithAdmins = shareWithAdmins && !(udata.getOrganizationPolicyJson().getIsAllowedToShareDocumentsWithAllWorkspaceGroups() &&
										udata.getOrganizationPolicyJson().getIsAllowedToShareDocumentsWithSelectedGroups());
							} catch (Exception e) {
								WDLog.getLog().printStackTrace(e);
							}
	                    }	                    
	                    
	                    if ((mShareState == OrganizationPolicy.ShareState.SELECTED_GROUPS_USERS) || (mShareState == OrganizationPolicy.ShareState.SELECTED_GROUPS) || shareWithAdmins || (accessLevel == RoomAccessLevel.ADMIN))
	                    {
		                    // Groups are requested when the share state allows groups, when the
		                    // admins-only case applies, or when the account is ADMIN.
		                    WorkspaceEntityList groups = mApiClient.getWorkspaceGroups(mRoomId, mGUID);
	                        if (groups != null) {
	                            List<WorkspaceEntity> entities = groups.getItems();
	                            if (entities != null) {
	                                for (WorkspaceEntity entity : entities) {
	                                	// USER entries are skipped. In the admins-only case, only
	                                	// the group named "Administrators" is kept.
	                                	if (entity.getEntityType() != Consts.RoomEntityType.USER)
	                                	{
	                                		if (!shareWithAdmins || entity.getName().equals("Administrators"))
	                                			mGroupsOnly.add(new WorkspaceEntityListItem(entity));
	                                	}
								    }
	                                Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
	                            }
	
	                            Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
	                        }
	                        else {
	                        	    // When the server returns no group list, the policy is read
	                        	    // again using only the admins flag. If that flag is set, an
	                        	    // "Administrators" group is synthesized whose email, ID and
	                        	    // name are all that string.
	                        	    shareWithAdmins = false;
	                		    	try {
                		    		UserDataJson userData = ValnoRoComponentManager.getValnoRoApiManager(mAct, mApiClient.getAccount()).getCacheOnlyApiClient().getUserData();
									shareWithAdmins = userData.getOrganizationPolicyJson().getIsAllowedToShareDocumentsWithWorkspaceAdmins();
	                		    	} catch (ValnoroSDKException e) {
	                		    		WDLog.getLog().printStackTrace(e);
	                			}
	                		    	if (shareWithAdmins)
	                		    	{
	                		    		WorkspaceEntity gg = new WorkspaceEntity();
	                				    gg.setEmail("Administrators");
	                				    gg.setID("Administrators");
	                				    gg.setName("Administrators");
	                				    gg.setEntityType(Consts.RoomEntityType.GROUP);
	                				    mGroupsOnly.add(new WorkspaceEntityListItem(gg));
	                		    	}
	                        }
	                    }
	
	                    // The list is cleared first, so a rerun cannot duplicate entries. Users go
	                    // in ahead of groups, which is the order filter results keep.
	                    if (!isCancelled() && ((mUsersOnly != null) || (mGroupsOnly != null)))
	                    {
	                    	synchronized (mAllPermittedGroups) {
	                    	mAllPermittedGroups.clear();
	                    	if (mUsersOnly != null)
	                    		mAllPermittedGroups.addAll(mUsersOnly);
	                    	if (mGroupsOnly != null)
	                    		mAllPermittedGroups.addAll(mGroupsOnly);
	                    	}
	                    	return true;
	                    }
	                }
	            } catch (final ValnoroNetworkException e) {
	                mError = R.string.composer_error_network;
	                WDLog.getLog().printStackTrace(e);
	            } catch (ValnoRoAccountException e) {
	                mError = R.string.composer_error_network;
	                WDLog.getLog().printStackTrace(e);
	            } catch (ValnoroServerException e) {
	                mError = R.string.composer_error_network;
	                WDLog.getLog().printStackTrace(e);
	            }
	
	            // Reached after any of the caught exceptions, after cancellation, or when no API
	            // client could be made.
	            return false;
	        }
	
			@Override
	        protected void onPostExecute(Boolean result) {
	        	// The spinner is hidden on both success and failure.
	        	if (mProgressSpinner != null)
	                mProgressSpinner.setVisibility(View.GONE);
	        	
	            if (mError != -1) {
	                // The error is shown only when the hosting activity is one of these two types.
	                if (mAct instanceof ComposerActivity)
	                	((ComposerActivity)mAct).postAlertMessage(mError, true);
	                else if (mAct instanceof SendMessageActivity)
	                	((SendMessageActivity)mAct).postAlertMessage(mError, true);
	            }
	
	            if (result)
	            {		        
	                // Tells the hosting activity which fragment's adapter finished loading, then
	                // refreshes the views.
	                if (mAct instanceof AutoCompleteBaseAdapter.IDataLoaded)
	                	((AutoCompleteBaseAdapter.IDataLoaded) mAct).adapterDataLoaded(mFragmentResourceId);
	                AutoCompleteGroupAdapter.this.notifyDataSetChanged();
	            }
	        }
	
	        @Override
	        protected void onCancelled(Boolean result) {
	            // A cancelled load hides the spinner but sends no adapterDataLoaded callback.
	            if (mProgressSpinner != null) {
	                mProgressSpinner.setVisibility(View.GONE);
	            }
	        }
	
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Runs on the UI thread before doInBackground. The send-message path appends to
	            // the list without clearing it, so it relies on this clear.
	            mAllPermittedGroups.clear(); 
	            if (mProgressSpinner != null) {
	                mProgressSpinner.setVisibility(View.VISIBLE);
	            }
	        }	            
	        
			/**
			 * The request depends on the target. When the GUID is empty or a folder id is set,
			 * folder permissions are listed for one path or folder. Otherwise permission details
			 * are listed for the document GUID. Any exception while building or sending the
			 * request, including a non-numeric room id, is logged and ends the method with the
			 * lists unchanged. Results are split into users and groups, sorted, and appended to
			 * mAllPermittedGroups.
			 */
			private void getSendMessageGroups() {
				ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(mAct, mAccount);
				boolean isActiveDirectoryEnabled;
				PermissionDetailsJson permissionDetails;
				try {
					IsActiveDirectorySettingsEnabledJson isActiveDirEnabled = new IsActiveDirectorySettingsEnabledJson();
					// This flag decides below whether ACTIVE_DIRECTORY_GROUP entries are kept.
					isActiveDirectoryEnabled = apiManager.getSyncingWebAndUpdateCacheApiClient(null).isActiveDirectorySettingsEnabled(isActiveDirEnabled).isConfigured();
					ListRoomEntitiesJson listRoomEntitiesJson = new ListRoomEntitiesJson();
					listRoomEntitiesJson.setAscending(true);
					listRoomEntitiesJson.setRoomId(Integer.parseInt(mRoomId));
					listRoomEntitiesJson.setFetchMembers(false);
					PaginationJson paginationJson = new PaginationJson();
					// A single page, starting at index 0, is requested with this page size.
					paginationJson.setPageNumber(0);
					paginationJson.setPageSize(99999);
					listRoomEntitiesJson.setPagination(paginationJson);

					if (TextUtils.isEmpty(mGUID) || (mFolderId != null)) {
						PathOrFolderIdJson pathOrFolderIdJson = new PathOrFolderIdJson();
						// Picks the target folder. A CMIS workspace with a GUID uses the path
						// derived from that GUID. Otherwise a folder id is used. When neither
						// applies, the root path is used. For example, an empty GUID with a null
						// folder id lists permissions of "/".
						if (ValnoroSdkCmis.isWorkspaceCmis(mRoomId) && (mGUID != null))
							pathOrFolderIdJson.setPath(ValnoroSdkCmis.getPathFromGuid(mGUID));
						else if (mFolderId != null) {
							String folderGuid = null;
							try {
								folderGuid = ValnoroUtils.getFolderGuidFromId(mRoomId, mFolderId);
							} catch (Exception e) {
								WDLog.getLog().printStackTrace(e);
							}
							// The folder GUID is used only when the server reports support, the
							// workspace is not CMIS, and the lookup succeeded. In every other case
							// the numeric folder id is sent.
							if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !ValnoroSdkCmis.isWorkspaceCmis(mRoomId) && folderGuid != null) {
								try {
									pathOrFolderIdJson.setFolderGuid(folderGuid);
								} catch (Exception e) {
									WDLog.getLog().printStackTrace(e);
									pathOrFolderIdJson.setFolderId(Integer.parseInt(mFolderId));
								}
							}
							else
								pathOrFolderIdJson.setFolderId(Integer.parseInt(mFolderId));
						}
						else
							pathOrFolderIdJson.setPath("/");

						Set<PathOrFolderIdJson> pathOrFolderIdJsonSet = new HashSet<PathOrFolderIdJson>();
						pathOrFolderIdJsonSet.add(pathOrFolderIdJson);
						ListBulkFolderPermissionsJson listBulkFolderPermission = new ListBulkFolderPermissionsJson();
						listBulkFolderPermission.setRoomId(Integer.parseInt(mRoomId));
						listBulkFolderPermission.setFolderPathsOrIds(pathOrFolderIdJsonSet);
						permissionDetails = apiManager.getWebOnlyApiClient().listFolderPermissionsBulk(listBulkFolderPermission);
					} else {
						// Lists permission details for just the one document GUID.
						ListPermissionDetailsJson detailsRequest = new ListPermissionDetailsJson();
						detailsRequest.setRoomId(Integer.parseInt(mRoomId));
						Set<String> set = new HashSet<String>();
						set.add(mGUID);
						detailsRequest.setDocumentGuids(set);
						permissionDetails = apiManager.getWebOnlyApiClient().listPermissionDetails(detailsRequest);
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
					return;
				}

				for (AggregatedPermissionDetailsResponseJson aggregatedPermissionListDetail : permissionDetails.getAggregatedPermissionDetailsList()) {
					EntityInRoomResponseJson entity = aggregatedPermissionListDetail.getPermittedEntityInRoom();
					// Entity types are compared as strings. USER entries go to mUsersOnly. GROUP
					// entries, and ACTIVE_DIRECTORY_GROUP entries when Active Directory is
					// configured, go to mGroupsOnly. Any other type is dropped.
					if (entity.getEntityType().equals("USER") || entity.getEntityType().equals("GROUP") || (isActiveDirectoryEnabled && entity
							.getEntityType().equals("ACTIVE_DIRECTORY_GROUP"))) {
						List<WorkspaceEntityListItem> list = entity.getEntityType().equals("USER") ? mUsersOnly : mGroupsOnly;
						addEntityToList(entity, list, apiManager);
					}
				}

				// Each list is sorted on its own, then appended users first, so the merged list
				// lists users before groups.
				Collections.sort(mUsersOnly, new WorkspaceAlphebeticalComparator());
				Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
				synchronized (mAllPermittedGroups) {
					mAllPermittedGroups.addAll(mUsersOnly);
					mAllPermittedGroups.addAll(mGroupsOnly);
				}
			}

        	private void addEntityToList(EntityInRoomResponseJson entity, List<WorkspaceEntityListItem> list, ValnoRoApiManager apiManager)
        	{
				boolean found = false;
				for (WorkspaceEntityListItem existingEntity : list)
				{
					if (entity.getEntityType().equals("USER")) {
						if (existingEntity.getEmail().compareToIgnoreCase(entity.getEntityDisplayedAddress()) == 0) {
							found = true;
							break;
						}
					} else {
						if (existingEntity.getName().compareToIgnoreCase(entity.getEntityName()) == 0) {
							found = true;
							break;
						}
					}
				}

				if (!found) {
					WorkspaceEntity workspaceEntity = new WorkspaceEntity();
					// Email falls back to the entity name and name falls back to the displayed
					// address, so either one alone gives a usable entity.
					workspaceEntity.setEmail((entity.getEntityDisplayedAddress() != null) ? entity.getEntityDisplayedAddress() : entity.getEntityName());
				 	workspaceEntity.setID(entity.getEntityUUID());
					workspaceEntity.setName((entity.getEntityName() != null) ? entity.getEntityName() : entity.getEntityDisplayedAddress());
					// "GROUP" and "ACTIVE_DIRECTORY_GROUP" keep their group types. Every other
					// type is stored with the USER entity type.
					workspaceEntity.setEntityType(entity.getEntityType().equals("GROUP") ? Consts.RoomEntityType.GROUP : (entity.getEntityType().equals("ACTIVE_DIRECTORY_GROUP") ? Consts.RoomEntityType.ACTIVE_DIRECTORY_GROUP : Consts.RoomEntityType.USER));
					list.add(new WorkspaceEntityListItem(workspaceEntity));
				}

				// Members of a group are added to the users list as well
				if (entity.getEntityType().equals("GROUP")) {
					// Members are fetched even when the group itself was already in the list. Only
					// plain GROUP entities are expanded, not Active Directory groups.
					GetGroupInfoJson getGroupInfo = new GetGroupInfoJson();
					getGroupInfo.setRoomId(Integer.parseInt(mRoomId));
					getGroupInfo.setGroupName(entity.getEntityName());
					try {
						// Each member string is used as the address, UUID and name of a synthetic
						// USER entity.
						for (String userMember : apiManager.getWebOnlyApiClient().getGroupInfo(getGroupInfo).getMembers().getUserMembers()) {
							EntityInRoomResponseJson ent = new EntityInRoomResponseJson();
							ent.setEntityDisplayedAddress(userMember);
							ent.setEntityType("USER");
							ent.setEntityUUID(userMember);
							ent.setEntityName(userMember);
							addEntityToList(ent, mUsersOnly, apiManager);
						}
					} catch (Exception e) {
						// A failed member lookup is logged and skipped. The group entry itself
						// stays in the list.
						WDLog.getLog().printStackTrace(e);
					}
				}
        	}
	    }
	
	    private class WorkspaceAlphebeticalComparator implements Comparator<WorkspaceEntityListItem> {
	        public int compare(WorkspaceEntityListItem object1, WorkspaceEntityListItem object2) {
	            // Orders by display name, ignoring case. Both load paths use it to sort users and
	            // groups separately.
	            return object1.mDisplayName.compareToIgnoreCase(object2.mDisplayName);
	        }
	    }

		/**
		 * Wraps a WorkspaceEntity with a selection flag, its own display name and type, and a "to
		 * all groups" marker, so that it can serve as both an autocomplete row and an AddUserItem.
		 */
		public static class WorkspaceEntityListItem extends WorkspaceEntity implements HelpAddUserAdapter.AddUserItem
		{
			/**
			 * Public because GroupFilter reads it directly to hide selected entries.
			 */
			public boolean isSelected;
			private String mDisplayName;
			private Consts.RoomEntityType mEntityType;
			private boolean mIsToAllGroups;
			
			private static final long	serialVersionUID	= 1723833798175788179L;

			/**
			 * Copies the entity's fields. getEntityType and isGroup read the mEntityType copy.
			 */
			public WorkspaceEntityListItem(WorkspaceEntity entity)
			{
				super();
				setEntityType(entity.getEntityType());
				setID(entity.getID());
				setName(entity.getName());
				setEmail(entity.getEmail());
				mDisplayName = entity.getDisplayName();
				isSelected = false;
				mEntityType = entity.getEntityType();
				mIsToAllGroups = false;
			}
			
			/**
			 * Builds the "to all groups" pseudo entity: GROUP type, the flag set, and the name
			 * equal to the display text. Email and ID are not set here.
			 */
			public WorkspaceEntityListItem(String displayName)
			{
				super();
				mDisplayName = displayName;
				mIsToAllGroups = true;
				mEntityType = Consts.RoomEntityType.GROUP;
				setName(displayName);
			}
			
			@Override
			public String getDisplayName() 
			{
				return mDisplayName;
			}

			@Override
			public boolean isSelected() 
			{
				return isSelected;
			}

			@Override
			public void setIsSelected(boolean isSelected) 
			{
				this.isSelected = isSelected;
			}

			@Override
			public String getAutoCompleteName() 
			{
				// When the email has the 8-4-4-4-12 hex UUID form, it returns the name, the
				// separator, then the UUID in angle brackets. For example, "Sales" with such an
				// address gives "Sales", the separator, and " <uuid>". Otherwise it returns the
				// email, or the name when the email is null.
				if ((getEmail() != null) && Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", getEmail()))
	    			return getName() + ActiveDirectoryHideUUIDSeperator + " <" + getEmail() + ">";
	    		return (getEmail() != null) ? getEmail() : getName();
			}

			@Override
			public boolean isDistributionList() 
			{
				return false;
			}

			@Override
			public boolean isExchangeContact() 
			{
				return false;
			}

			@Override
			public boolean isGroup() 
			{
				// Both plain groups and Active Directory groups count as groups.
				return ((mEntityType == Consts.RoomEntityType.ACTIVE_DIRECTORY_GROUP) || (mEntityType == Consts.RoomEntityType.GROUP));
			}

			@Override
			public boolean isToAllPermitedMembers() 
			{
				return false;
			}

			@Override
			public Consts.RoomEntityType getEntityType() 
			{
				return mEntityType;
			}

			@Override
			public boolean isToAllGroups() {
				return mIsToAllGroups;
			}			
		}
		
		/**
		 * The single "all permitted members" option. Its display name and autocomplete name are
		 * the same string resource, which findAddressAndSetSelected compares against.
		 */
		public class AllPermitedMembersUser implements HelpAddUserAdapter.AddUserItem 
		{
			private boolean m_allPermitedMembersIsSelected = false;
			private Context mContext;
			
			public AllPermitedMembersUser(Context context)
			{
				mContext = context;
			}
			
			@Override
			public String getDisplayName() 
			{
				return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
			}

			@Override
			public boolean isSelected() 
			{
				return m_allPermitedMembersIsSelected;
			}

			@Override
			public void setIsSelected(boolean isSelected) 
			{
				m_allPermitedMembersIsSelected = isSelected;
			}

			@Override
			public String getAutoCompleteName() 
			{
				return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
			}

			@Override
			public boolean isDistributionList() {
				return false;
			}

			@Override
			public boolean isExchangeContact() {
				return false;
			}

			@Override
			public boolean isGroup() {
				return false;
			}

			@Override
			public boolean isToAllPermitedMembers() 
			{
				return true;
			}

			@Override
			public boolean isToAllGroups() {
				return false;
			}			
		}		
		
		@Override
		public HelpAddUserAdapter.AddUserItem getItemAt(int position) 
		{
			// Uses the same positions as getItem and getView, indexing into the last filtered
			// list.
			return mFilteredGroups.get(position);
		}
		
	    @Override
	    public void setUsersOnly(boolean UsersOnly) 
	    {
	    }
	    
		@Override
		public void disableFiltering(boolean disable) 
		{
			// While this is true, performFiltering returns null and the last published suggestions
			// stay in place.
			mFilteringDisabled = disable;
		}
		
		@Override
	    public List<String> getGroupTitles()
		{
		 	List<String> groupTitles = new ArrayList<String>();
		 	// Titles come out groups first, then users. They use the same conditions as
		 	// getExpandableItems, so titles and lists line up by index. For example, with no
		 	// groups but the "to all groups" option on, both methods still produce a groups entry.
		 	if (((mGroupsOnly != null) && (mGroupsOnly.size() > 0)) || mIsToAllGroups)
		 		groupTitles.add(mAct.getString(R.string.composer_expanable_title_groups));
		 	if ((mUsersOnly != null) && (mUsersOnly.size() > 0))
		 		groupTitles.add(mAct.getString(R.string.composer_expanable_title_users));
			return groupTitles;
		}
		@Override
		public List getExpandableItems()
		{
		 	// The groups list starts with the "to all groups" pseudo entity when that option is
		 	// on, followed by the loaded groups.
		 	List<List<WorkspaceEntityListItem>> groupTitles = new ArrayList<List<WorkspaceEntityListItem>>();
		 	List<WorkspaceEntityListItem> groups = new ArrayList<WorkspaceEntityListItem>();
		 	if (mIsToAllGroups)
		 		groups.add(mIsToAllGroupsEntity);
		 	if (mGroupsOnly != null && mGroupsOnly.size() > 0)
		 		groups.addAll(mGroupsOnly);
		 	if (groups.size() > 0)
		 		groupTitles.add(groups);
		 	if ((mUsersOnly != null) && (mUsersOnly.size() > 0))
		 		groupTitles.add(mUsersOnly);
			return groupTitles;
		}	     
		@Override
		public List getItems() 
		{
			// Once getAllPermitedMembersOption has run, only that single option is offered.
			if (mOneForAll != null)
				return mOneForAll;

			// Otherwise it returns the optional "to all groups" entity followed by every loaded
			// user and group.
			List<WorkspaceEntityListItem> items = new ArrayList<WorkspaceEntityListItem>();
			if (mIsToAllGroups)
				items.add(mIsToAllGroupsEntity);
			items.addAll(mAllPermittedGroups);
			return items;
		}

		public Object[] getAllPermitedMembersOption() 
		{
			// Created once, on first call. Later calls return the same item in a new array.
			if (mOneForAll == null)
			{
				mOneForAll = new ArrayList<HelpAddUserAdapter.AddUserItem>();
				AllPermitedMembersUser allPermitedMembersUser = new AllPermitedMembersUser(mAct);
				mOneForAll.add(allPermitedMembersUser);
			}
			return mOneForAll.toArray();
		}

		@Override
		public boolean isAllPermitedUsersSelected() 
		{
			// True as soon as getAllPermitedMembersOption has run, because its single item always
			// reports isToAllPermitedMembers. The item's selected flag is not consulted.
			return ((mOneForAll != null) && (mOneForAll.size() == 1) && mOneForAll.get(0).isToAllPermitedMembers());
		}
	}
