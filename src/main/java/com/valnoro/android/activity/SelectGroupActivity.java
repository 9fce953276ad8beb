/*
 * Shows the groups and distribution lists that hold permissions on one document, folder or
 * workspace, so the user can pick one. onCreate reads the item's identity from the launching
 * intent, sets the header name and icon, and starts reloadContent. reloadContent loads the
 * workspace, the permission templates and the item's details on a background thread, then fetches
 * the aggregated permission list. onPostExecute keeps only group-type entries and builds the
 * adapter, which the search box filters as its text changes. Permission templates live in static
 * fields shared by all instances and are refetched when the active account changes.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.SelectGroupAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Activity which displays a selectable list of groups
 */
public class SelectGroupActivity extends AbstractBaseRoboSherlockFragmentActivity implements SearchView.OnQueryTextListener {

    /**
     * Shared by every instance of this activity, so the templates are fetched once per account and
     * reused on later openings.
     */
    private static ItemListJson mListPermissionTemplates;
    /**
     * Account the static templates were fetched for; comparing it with mAccount makes an account
     * switch force a refetch.
     */
    private static Account mTemplatesAccount;


    public static final String SELECTED_GROUP = "selected_group";
    
    private String mWorkspace;
	private SelectGroupAdapter mSelectGroupAdapter;
	/**
	 * Set only when the passed document_details item is a folder; otherwise it stays null and is
	 * passed as null to the permission query.
	 */
	private Integer mFolderId;
	private String mFolderPath;
	/**
	 * The item whose permissions are listed, either taken from the intent or fetched in the
	 * background task when absent.
	 */
	private FolderOrDocument mFod;
	private Menu mMenu;
	private String mGuid;
	private String elementName;
	private boolean mIsFile;
	private String mWorkspaceGuid;
	/**
	 * When this is COMMENT, only groups whose entry has its comment flag set are offered.
	 */
	private PermissionRequestType mRequestType;
	private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        setContentView(R.layout.list_permitted_entities_layout);
        
        Intent intent = getIntent();
        mWorkspace = "";
    	mGuid = "";

        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        // Without extras nothing identifies the item, so the activity closes before any view setup
        // or network work.
        if(intent.getExtras() == null){
        	finish();
        	return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Optional item from the caller; when present it supplies the name, workspace and guid,
        // and the folder id for folders.
        mFod = (FolderOrDocument) intent.getExtras().get("document_details");
        if(mFod != null){
        	elementName = mFod.getName();
        	mWorkspace = mFod.getRoom();
        	mGuid = mFod.getGuid();
        	if(mFod.isFolder()){
        		mFolderId = mFod.getId();
        	}
        }

        mWorkspaceGuid = intent.getExtras().getString("workspace");
        // Read as a flag telling whether the item is a file; Bundle.getBoolean gives false when
        // the extra is absent.
        mIsFile = intent.getExtras().getBoolean("file_path");

        // These extras are read after document_details and always overwrite mGuid and elementName,
        // so a missing extra leaves them null even when the item supplied values.
        mGuid = intent.getExtras().getString("documentId");
        elementName = intent.getExtras().getString("title");
        mFolderPath =  intent.getExtras().getString("folder");
        mRequestType = (PermissionRequestType) intent.getExtras().get("permission_request_type");

        setTitle(R.string.select_group_title);
        
        TextView mElementTextView = (TextView) findViewById(R.id.file_name);
        mElementTextView.setText(elementName);
        
        ImageView mIconImageView = (ImageView) this.findViewById(R.id.file_icon);
        LinearLayout mGroupIconPlaceHolder = (LinearLayout) this.findViewById(R.id.icon_ph);
        
        // Files get an icon chosen from the file name and no group placeholder.
        if(mIsFile){
        	mIconImageView.setVisibility(View.VISIBLE);
        	mGroupIconPlaceHolder.setVisibility(View.GONE);
        	
        	mIconImageView.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(this,
                    elementName, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        } else {
    	    	mIconImageView.setVisibility(View.GONE);
    	    	mGroupIconPlaceHolder.setVisibility(View.VISIBLE);
    	    	
                // A non-empty folder path means a folder, whose icon is drawn as if the user had
                // upload rights in an ADMINS role; otherwise the item is treated as a workspace
                // and drawn from a temporary WorkspaceInfoJson at ADMIN access level.
                if(mFolderPath !=null && !TextUtils.isEmpty(mFolderPath)) {
	        	HashSet<WorkspaceCapabilityType> currentRoomPermissions = new HashSet<WorkspaceCapabilityType>();
	        	//if folder fill in the folder icon
	        	currentRoomPermissions.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
	        	ValnoroUtils.SetFolderIconResource(this, mGroupIconPlaceHolder,
	        		false, "ADMINS", currentRoomPermissions,
	        		false, false);
                }	else {
                WorkspaceInfoJson workspaceObject = new WorkspaceInfoJson();
                workspaceObject.setId(String.valueOf(mWorkspaceGuid));
                workspaceObject.setAccessLevel(RoomAccessLevel.ADMIN);
                ValnoroUtils.SetWorkspaceIconResource(this, workspaceObject, mGroupIconPlaceHolder, null,getValnoRoAPIClient().getAccount().name, false);
                }
    	}
        
        
        // On creation the list is always loaded with fromWeb true.
        reloadContent(true /* fromWeb */);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	inflateMenu(menu);
    	
        // The menu is cleared and re-inflated on every call, but the SearchView is attached only
        // the first time, while mMenu is still null.
        if(this.mMenu == null) {
        	this.mMenu = menu;
        	
        	SearchView searchView = new SearchView(this);
            searchView.setQueryHint(this.getString(R.string.search_text_hint));
            searchView.setOnQueryTextListener(this);
    		// SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW lets the search item expand into the SearchView
    		// and collapse back to an icon.
    		menu.findItem(R.id.action_search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
        return true;
    }

    private void inflateMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Clearing first keeps repeated calls from adding duplicate items.
        menu.clear();
    	inflater.inflate(R.menu.list_permitted_entities_menu, menu);
    }

    /**
     * Reloads the contents of this activity. Update from web as well as in the
     * database if specified so.
     * 
     * @param fromWeb
     *            boolean to determine whether to update the data from web as
     *            well
     */
    private void reloadContent(final boolean fromWeb) {
        (new AsyncTask<Void, Void, List<AggregatedPermissionDetailsResponseJson>>() {
            private ProgressDialog spinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                spinner = new ProgressDialog(SelectGroupActivity.this);

                Resources res = getResources();
                spinner.setTitle(null);
                spinner.setMessage(res.getString(R.string.composer_spinner_body_text));
                spinner.setIndeterminate(true);
                // Not cancelable, so the user cannot interact until the load ends and
                // onPostExecute dismisses it.
                spinner.setCancelable(false);
                spinner.show();
            }

            @Override
            protected List<AggregatedPermissionDetailsResponseJson> doInBackground(
                                                                   Void... arg0) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(SelectGroupActivity.this, mAccount);
            	ValnoRoApiClient valnoRoClient = null;
            	List<AggregatedPermissionDetailsResponseJson> resultList = new ArrayList<AggregatedPermissionDetailsResponseJson>();
                try {
                    // When fromWeb is false only cached data is read. If building the client
                    // throws, it stays null and the calls below fail into the catch, giving a
                    // null list.
                    valnoRoClient = fromWeb ?   valnoRoApiManager.getSyncedCacheApiClient() : valnoRoApiManager.getCacheOnlyApiClient();
                }
                catch (ValnoroSDKException e1) {
                    e1.printStackTrace();
                }
                try{
                	
                	// Stores the workspace locally before ValnoroSingleton reads it back on the
                	// next line.
                	ValnoroUtils.ensureWorkspaceInDb(mWorkspaceGuid, SelectGroupActivity.this, mAccount);
                	
                	WorkspaceInfoJson room = ValnoroSingleton.getWorkspace(mWorkspaceGuid);
                	// Stays 0 when the workspace is not found, and that 0 is then used as the room
                	// id in every query below.
                	Integer roomId = 0;
                	if(room != null){
                		roomId = Integer.parseInt(room.getId());
                	}
                	
                	// Only the first successful fetch is kept; later loads for the same account reuse it.
                	if(mListPermissionTemplates == null || (mAccount == null ? mTemplatesAccount != null : !mAccount.equals(mTemplatesAccount)))
                	{
                		mListPermissionTemplates = valnoRoClient.listPermissionTemplates();
                	}
                	
                	// A null result from the first client, for example the cache-only one, falls
                	// back to a synced-cache client.
                	if(mListPermissionTemplates == null)
                	{
                		mListPermissionTemplates = valnoRoApiManager.getSyncedCacheApiClient().listPermissionTemplates();
                	}
                	// Recorded even when both fetches returned null; the null check above then
                	// still forces a retry on the next load for this account.
                	mTemplatesAccount = mAccount;

                	// For a folder reached by path, the room's root folder "/" is fetched and
                	// replaces any item passed in.
                	if(!mIsFile && mFolderPath !=null && !TextUtils.isEmpty(mFolderPath)){
	                    //folder
	                	GetFolderInfoJson folderInfoParams = new GetFolderInfoJson();
	    	            folderInfoParams.setRoomId(roomId);
	    	            folderInfoParams.setPath("/");
	    	            mFod = new WDFolder(valnoRoClient.getFolderInfo(folderInfoParams));
                	}
                	
                    // Only reached when no item was passed or fetched above. A file is looked up
                    // by guid, and a folder by guid when known, otherwise by parent path plus
                    // name: path /Reports and name Q1 give /Reports/Q1.
                    if(mFod == null) {
	                    if(mIsFile){
	                    	mFod = new WDFile(valnoRoClient.getDocumentInfo(mGuid));
	                    }else{
	                    	GetFolderInfoJson folderInfoParams = new GetFolderInfoJson();
	                    	folderInfoParams.setRoomId(roomId);

	                    	if (mGuid != null) {
	                    		folderInfoParams.setFolderGuid(mGuid);
	                    	} else {
	                    		folderInfoParams.setPath(mFolderPath + "/" + elementName);
	                    	}
	                    	mFod = new WDFolder(valnoRoClient.getFolderInfo(folderInfoParams));
	                    }
                    }
                    // The document guid is passed only for files, while folders are identified
                    // through mFolderId and mFod. The CMIS flag here comes from the numeric room
                    // id, whereas onPostExecute derives it from the workspace guid.
                    return ListPermittedGroupsActivity.getPermissionDetailsJson(valnoRoClient, roomId, mFolderId,mIsFile ?mGuid: null, mFod, ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(roomId))).getAggregatedPermissionDetailsList();
                }catch(Exception e){WDLog.getLog().printStackTrace(e); resultList = null;}
                // Every failure ends here with a null list.
                return resultList;
            }

            @Override
            protected void onPostExecute(
                    List<AggregatedPermissionDetailsResponseJson> result) {
                super.onPostExecute(result);
                spinner.dismiss();
                ListView lv = (ListView) SelectGroupActivity.this
                        .findViewById(R.id.permitted_entities_list);
                // Runs when loading failed or the response itself holds a null list.
                if (result == null) {
                    // With a reachable network the failure is reported as missing permissions,
                    // otherwise as a network error; either way the activity closes.
                    if (NetworkHelper.isDataNetworkAvailable(SelectGroupActivity.this)) {
                        Toast.makeText(SelectGroupActivity.this,
                                R.string.external_repository_user_dont_have_permissions, Toast.LENGTH_LONG)
                                .show();
                    }
                      else{
                          Toast.makeText(SelectGroupActivity.this,
                                  R.string.composer_error_network, Toast.LENGTH_LONG)
                                  .show();
                      }
                    finish();
                    return;
                }
                List<AggregatedPermissionDetailsResponseJson> groupsList =  new ArrayList<AggregatedPermissionDetailsResponseJson>();
                try{
	                // Keeps entries of type GROUP or DISTRIBUTION_LIST. With USER, GROUP (comment
	                // false) and DISTRIBUTION_LIST (comment true) under request type COMMENT, only
	                // the distribution list remains; under any other type both group entries
	                // remain.
	                for(int i = 0 ; i < result.size() ; i++){
	                	if(result.get(i).getPermittedEntityInRoom().getEntityType().equals("GROUP") || result.get(i).getPermittedEntityInRoom().getEntityType().equals("DISTRIBUTION_LIST")){
                            if (mRequestType == PermissionRequestType.COMMENT) {
                                if(Boolean.valueOf(result.get(i).getIsComment())){
                                    groupsList.add(result.get(i));
                                }
                            }else{
                                groupsList.add(result.get(i));
                            }
	                	}
	                }
                } catch(Exception e){}
                ItemListJson templates = mListPermissionTemplates;
                // Missing templates become an empty list so the adapter can still be built.
                List templateEntities = templates != null ? templates.getItems() : new ArrayList<Object>();
                // Template names are updated in place before the adapter receives the list.
                ValnoroUtils.UpdatePermissionTemplateNames(SelectGroupActivity.this, templateEntities);
                // The adapter gets the file flag and the workspace's CMIS and iManage flags, all
                // derived from the workspace guid.
                mSelectGroupAdapter = new SelectGroupAdapter(SelectGroupActivity.this, groupsList, templateEntities, mIsFile, ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceGuid), IManageUtil.isImanage(mWorkspaceGuid));
                lv.setAdapter(mSelectGroupAdapter);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {// item select listener

        if (item.getItemId() == android.R.id.home)
        {
            // Up navigation returns RESULT_CANCELED with no data to the caller.
            setResult(RESULT_CANCELED, null);
            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onQueryTextChange(String newText) {
    	// Filters the shown groups on each text change; returning false leaves the default
    	// handling to the SearchView.
    	mSelectGroupAdapter.filterByText(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already happened as the text changed.
        return false;
    }

	@Override
	public void refreshContent() {
	}

}
