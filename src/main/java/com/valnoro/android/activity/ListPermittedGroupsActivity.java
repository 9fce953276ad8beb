/*
 * Lists the groups, domains, Active Directory groups and users that hold permissions on a
 * workspace, folder or document, and lets the user revoke, manage, message, rename, delete or add
 * members to them. onResume calls refreshContent, which runs JSONParse to load templates, room
 * entities and permission details from the cache and then again from the web, and hands them to
 * ListPermittedGroupsAdapter. Row dialogs share one click listener that records the chosen entity
 * in shared fields, which the revoke, delete, rename and inherit tasks then read. Each successful
 * change reloads from the web, and isRefreshing stops a second load while one runs.
 */
package com.valnoro.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.ListPermittedGroupsAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.ChangeEntityVdrJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.DeleteRoomEntitiesJson;
import com.valnoro.api.sdk.json.EditFoldersAndDocumentsSettingsBulkJson;
import com.valnoro.api.sdk.json.FolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Also acts as the SearchView listener: typed text is passed to the adapter's filter, and an empty
 * result shows a no-results message.
 */
public class ListPermittedGroupsActivity extends AbstractBaseRoboSherlockFragmentActivity implements SearchView.OnQueryTextListener {
	/**
	 * These three names are compared case-insensitively with an entity's name in
	 * prepareGroupActionDialog to hide rename, delete, manage or revoke for these groups.
	 */
	public static final String DEFAULT_CONTRIBUTORS = "Default Contributors";
	public static final String DEFAULT_VISITORS = "Default Visitors";
	public static final String ADMINISTRATORS = "Administrators";
	/**
	 * Request code passed to checkPermissionAndPerformAction when asking for READ_CONTACTS, and
	 * matched again in performActionAfterPermissionGranted to open the add-members screen.
	 */
	private static final Integer ADD_MEMBERS=50;
	private Account mAccount;
	private Context mContext;
	private ListPermittedGroupsAdapter mListPermittedGroupsAdapter = null;
	private InheritPermissionsDialog mInheritPermissionsDialog = null;
	/**
	 * Null when the screen is opened for a whole workspace; otherwise the folder or document whose
	 * permissions are listed.
	 */
	private FolderOrDocument mFod;
	/**
	 * Room key taken from mFod, or empty for a workspace; used as the room for document revokes
	 * and as the first lookup key in IsOnlyGroupManager.
	 */
	private String mWorkspace;
	private Integer mWorkspaceId;
	private String mName;
	/**
	 * Together with mFolderId this picks the target everywhere: a non-empty guid with no folder id
	 * is a document, a folder id means a folder, and an empty guid with no folder id means the
	 * workspace root "/".
	 */
	private String mGuid;
	/**
	 * Set only when mFod is a folder, so a document keeps it null even though it has a guid.
	 */
	private Integer mFolderId;
	/**
	 * The row picked for "add member" is kept here across the READ_CONTACTS permission request,
	 * because startAddMembersActivity runs later from the permission callback; one of these two is
	 * set and the other is null.
	 */
	private AggregatedPermissionDetailsResponseJson selectedEntity;
	private CountingRoomEntityJson selectedEntityAll;
	/**
	 * Loaded once by JSONParse and then reused on later refreshes; while it is still null the add
	 * action does nothing and no adapter is built, unless the user is only a group manager.
	 */
	private ItemListJson mListPermissionTemplates;
	private LinearLayout not_inherit_layout;
    private Menu mMenu=null;
    private SearchView mSearchView;
	private ManageSentPermissionsActivity.EnterpriseType mEnterpriseType = null;
	/**
	 * Result of the add-group and manage-permissions screens; RESULT_OK there triggers a toast and
	 * a web reload.
	 */
	private final int PERMISSIONS_REQUEST_CODE=1212;
	/**
	 * Result of the group-members screen, which may send back search text to restore here.
	 */
	private final int SEARCH_TEXT_REQUEST_CODE=5321;
	/**
	 * Search text handed back by the members screen; onResume applies it once and then sets it
	 * back to null.
	 */
	private String mSearchText;
	/**
	 * Filter chosen in the "more" dialog: true lists entities with access, false those without; it
	 * is re-applied to each new adapter.
	 */
	private boolean mPermittedSelected=true;
    /**
     * Converted with the display's scaled density and taken off the SearchView's left padding.
     */
    static private final int PADDING_LEFT_OFFSET_DP = 16;
	/**
	 * Full size is the text view's own size; the condensed size is the largest size at which the
	 * hint fits and stays 0 until measured.
	 */
	private int mSearchTextFullSizePx;
	private int mSearchTextCondensedSizePx;
	private int mSearchTextMeasuredWidth;
    /**
     * Sent as force-inheritance-on-descendants in the folder and workspace revoke request;
     * handleRevokeAccess and the RevokeFolderDialog constructor reset it to false, and only that
     * dialog's "all subfolders" choice sets it to true.
     */
    boolean mRevokeAllEntities =false;
    /**
     * Sent as make-descendants-inherit by the inheritPermissions task; the
     * InheritPermissionsDialog constructor clears it and its "all subfolders" choice sets it.
     */
    boolean mInheritAllSubFolders = false;
	/**
	 * For Active Directory groups the delete and revoke requests send this address instead of
	 * mGroupName.
	 */
	private String mActiveDirectoryGroupAddress;
	/**
	 * Entity type of the row last acted on; it picks the wording of the confirm dialogs and the
	 * EntityType sent to the server.
	 */
	private RoomEntityType mCurrentElementType = RoomEntityType.GROUP;
	/**
	 * Icon resource set by setFileIcon for documents only and passed to the add-group screen; it
	 * stays 0 for folders and workspaces.
	 */
	private int mFileIcon;
	/**
	 * Copied from JSONParse's result and passed to the add-group screen.
	 */
	private boolean bActiveDirectorySupported = false;
	private AlertDialog MenuDialog = null;
	private String mGroupName;
	/**
	 * Cleared by the first JSONParse, so only the first load shows a blocking progress dialog and
	 * later refreshes update quietly.
	 */
	private boolean mShowLoadingSpinner=true;
	/**
	 * True when the user may manage group members but not edit permissions; this hides add, more
	 * and most row actions, and changes the title and the list mode.
	 */
	private boolean mIsOnlyGroupManager=false;
	/**
	 * Reads the target from the intent extras and finishes at once when there are none; the list
	 * itself is loaded later by onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		mContext=this;
		setContentView(R.layout.list_permitted_entities_layout);
		TextView tv = (TextView) findViewById(R.id.file_name);
		ImageView ivFileIcon =(ImageView)findViewById(R.id.file_icon);
		ivFileIcon.setImageResource(R.drawable.workspace_admin);
		Intent intent = getIntent();
		// Empty defaults make the TextUtils.isEmpty checks treat a missing document as the
		// workspace case.
		mWorkspace = "";
		mGuid = "";
		// Also initialises the API manager for this account; the account is then replaced by the
		// "account" extra below, which gives null if that extra is absent.
		mAccount = ValnoRoAccountManager.getActiveAccount(this);
		ValnoRoComponentManager.getValnoRoApiManager(this, mAccount);
		mEnterpriseType = ValnoroUtils.getEnterpriseType();

		// Every extra below is read from this bundle, so without it nothing can be shown.
		if (intent.getExtras() == null) {
			finish();
			return;
		}
		mFod = (FolderOrDocument) intent.getExtras().get("document_details");
		if (mFod != null) {
			mFod.getName();
			mWorkspace = mFod.getRoom();
			mGuid = mFod.getGuid();
			// Only folders set mFolderId; this is what later tells a folder from a document, since
			// both have a guid.
			if (mFod.isFolder()) {
				mFolderId = mFod.getId();
			}
		}
		mAccount = (Account) intent.getExtras().get("account");
		mWorkspaceId = (Integer) intent.getExtras().get("workspace");
		mName=(String)intent.getExtras().get("title");

        final TextView tvM = (TextView) findViewById(R.id.not_inherit_txt);
		// A workspace with no folder or document shows the workspace's own icon in icon_ph instead
		// of the file icon.
		if (mWorkspaceId != null&&mFod==null)
		{
			LinearLayout ll=(LinearLayout)findViewById(R.id.icon_ph);
		    ll.setVisibility(View.VISIBLE);
			ivFileIcon.setVisibility(View.GONE);
			ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId),ll,mAccount,this);
		}
		if (mFolderId != null)
			tvM.setText(R.string.not_inherit_folder_txt);
				
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView tv2 = (TextView) findViewById(R.id.not_inherit_change);
        not_inherit_layout = (LinearLayout)findViewById(R.id.not_inherit_layout);
		// The "change" link under the not-inherited banner starts the inherit flow: a dialog for
		// folders, a confirmation for anything else.
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inheritPermissions();

			}
		});
		tv.setText(mName);
		// A null or false inherited flag counts as own permissions, so a document with no flag
		// gets the own-permissions icon until JSONParse reports the server's value.
		if (mFod != null)
		{
			Boolean b = mFod.getIsPermsInherited();
			setFileIcon(b == null || b == false ? true : false);
		}
		// Must run before setTitle and before the menu is built, since both the title and the
		// hidden menu items depend on mIsOnlyGroupManager.
		calcIsOnlyGroupManager();
		setTitle(mIsOnlyGroupManager?R.string.manage_groups:R.string.permissions_menu_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * The default refresh reads the cache first; JSONParse then chains a web load itself.
	 */
	@Override
	public void refreshContent()
	{
		refreshContent(false);
	}
	/**
	 * The menu is cleared and re-inflated on each call, but the SearchView and its size handling
	 * are built only once, on the first call, while mMenu is still null.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		menu.clear();
		inflater.inflate(R.menu.list_permitted_groups_entities_menu, menu);
		if (mMenu == null) {
			mMenu = menu;
			mSearchView = new SearchView(this);
			mSearchView.setQueryHint(getString(R.string.search_groups));
			mSearchView.setOnQueryTextListener(this);
            // reduce the padding on the left
            double scaledDensity = getResources().getDisplayMetrics().scaledDensity;

            // For example, a scaled density of 2.0 gives ceil(16 * 2.0) = 32 px taken off the left
            // padding.
            final int paddingLeftOffsetPx = (int)Math.ceil((float)PADDING_LEFT_OFFSET_DP * scaledDensity);
            mSearchView.setPadding(mSearchView.getPaddingLeft() - paddingLeftOffsetPx,
                                   mSearchView.getPaddingTop(),
            					   mSearchView.getPaddingRight(),
            					   mSearchView.getPaddingBottom());

            // handle the search text size
            ImageView searchMagIcon = (ImageView)mSearchView.findViewById(R.id.search_mag_icon);
            final int magIconWidthPx = searchMagIcon.getDrawable().getIntrinsicWidth();

            final AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
            mSearchTextFullSizePx = (int)searchTextView.getTextSize();
            // The text view's width is only known after layout, so this listener reads it once,
            // removes itself so it does not run on every layout pass, and then sizes the hint.
            searchTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
 
                        @Override
                        public void onGlobalLayout() {
                            searchTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mSearchTextMeasuredWidth = searchTextView.getMeasuredWidth();
                            updateSearchTextCondensedSize(searchTextView, magIconWidthPx, paddingLeftOffsetPx);
                        }
                    });

            // Collapsible so that clearSearch and setSearch can collapse and expand the search
            // through this menu item.
            menu.findItem(R.id.action_search).setActionView(mSearchView).
			         setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW |
			    		             MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// A group manager cannot add entities or change the filter.
		if (mIsOnlyGroupManager)
		{
			menu.findItem(R.id.action_add).setVisible(false);
			menu.findItem(R.id.action_more).setVisible(false);
		}
		return true;
	}
	
    /**
     * Finds a text size at which the hint fits the room left in the box and stores it as the
     * condensed size. For example, a measured width of 600 with compound paddings of 20 and 20, a
     * 48 px icon and a 32 px offset leaves 480 px. It does nothing if the width was not measured,
     * nothing is left, or there is no hint.
     */
    private void updateSearchTextCondensedSize(AutoCompleteTextView view, int magIconWidthPx, int paddingLeftOffsetPx) 
    {
        if (mSearchTextMeasuredWidth <= 0)
            return;
        
        int avialableWidth = mSearchTextMeasuredWidth - view.getCompoundPaddingLeft() -
        						view.getCompoundPaddingRight() - magIconWidthPx - paddingLeftOffsetPx;
        
        if (avialableWidth <= 0)
        	return;
        
        CharSequence hint = view.getHint();
        if ((hint == null) || (hint.length() == 0))
        	return;

        // to compensate the gap between the end of the '...' and the left edge of the text box
        hint = "   " + hint.toString();
        
    	int actualSize = (int)getTextViewCorrectSize(view, hint.toString(), avialableWidth);
    	// A result of 0 means no size fits, so the size set earlier is kept.
    	if (actualSize > 0) {
    		mSearchTextCondensedSizePx = actualSize;
            setSearchTextSize(view);
    	}
    }
    
    /**
     * With fromWeb true the cache read is skipped and data comes from the synced client.
     */
    public void refreshContent(boolean fromWeb)
    {
    	
		// Drops the call while a load is running; JSONParse.onPostExecute clears the flag on each
		// of its exits.
		synchronized (isRefreshing) {
			if (isRefreshing == true)
		    	return;
			isRefreshing = true;
		}

    	// A stale no-results message is hidden before the list is rebuilt.
    	TextView tv = (TextView) findViewById(R.id.no_search_results);
		tv.setVisibility(View.GONE);
    	new JSONParse(fromWeb).execute();
    	
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The filter dialog is built inside a posted Runnable, so it is shown on a later pass of
		// the main looper rather than inside this callback.
		case R.id.action_more:
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	MenuDialog = new AlertDialog.Builder(ListPermittedGroupsActivity.this).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
					View contentView = inflater.inflate(R.layout.filter_permitted_entities, null);
					MenuDialog.setView(contentView);
					MenuDialog.setButton(AlertDialog.BUTTON_POSITIVE, (CharSequence)null, (DialogInterface.OnClickListener)null);
                    MenuDialog.setButton(AlertDialog.BUTTON_NEGATIVE, (CharSequence)null, (DialogInterface.OnClickListener)null);
                    // The filter is applied as soon as a radio button changes, and the dialog then
                    // closes itself; cancelling leaves mPermittedSelected as it was.
                    MenuDialog.setCancelable(true);

                    RadioButton rbAssigned = (RadioButton) contentView.findViewById(R.id.show_permitted_only);
                    RadioButton rbNoAssigned = (RadioButton) contentView.findViewById(R.id.show_no_access_only);
					rbAssigned.setChecked(mPermittedSelected);
					rbNoAssigned.setChecked(!mPermittedSelected);

                    RadioGroup rg1 = (RadioGroup) contentView.findViewById(R.id.radGroup1);

                    rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup arg0, int id) {
							switch (id) {
								case R.id.show_no_access_only:
									mPermittedSelected = false;
									break;
								case R.id.show_permitted_only:
									mPermittedSelected = true;
									break;

							}

                            // The search is collapsed before the adapter switches between
                            // permitted and not-permitted lists, so no old filter text is applied
                            // to the new list.
                            clearSearch();
                            if (mListPermittedGroupsAdapter != null) {
								mListPermittedGroupsAdapter.setShowPermitted(mPermittedSelected);
								mListPermittedGroupsAdapter.notifyDataSetChanged();
							}
							MenuDialog.dismiss();

                        }
                    });

                    MenuDialog.show();
                }
            });
			break;
        // User data comes from the cache only; if that throws, the add screen still opens with
        // null user details.
        case R.id.action_add:
        	UserDataJson userDataJson = null;
        	try 
        	{
        		userDataJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
        	}
        	catch (Exception e)
        	{
        		WDLog.getLog().printStackTrace(e);
			}
            Intent i = new Intent(this, PermittedAddGroupActivity.class);

            // Until JSONParse has loaded templates, the add screen is not opened and the default
            // menu handling runs instead.
            if (mListPermissionTemplates == null)
				return super.onOptionsItemSelected(item);
			ArrayList templates = (ArrayList)mListPermissionTemplates.getItems();
			ValnoroUtils.UpdatePermissionTemplateNames(this, templates);
            
            i.putExtra("permission_templates_list", templates);
            i.putExtra("workspace", mWorkspaceId);
            i.putExtra("document_details", mFod);
            i.putExtra("title", mName);
            i.putExtra("file_icon", mFileIcon);
            i.putExtra("server_supports_active_directory", bActiveDirectorySupported);
            i.putExtra("enterprise_type", mEnterpriseType);
            i.putExtra("user_details", userDataJson);
            // The result comes back to onActivityResult under PERMISSIONS_REQUEST_CODE.
            startActivityForResult(i,PERMISSIONS_REQUEST_CODE);
            break;
        case android.R.id.home:
            finish();
            return true;
        default:
            break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the tag, listener and visibility of each action in a row's dialog and then shows it.
	 * Rules run in order and later ones win: for an Active Directory group the non-group rule
	 * hides message, the Active Directory rule shows it again, and the group-manager rule can hide
	 * it once more.
	 */
	public void prepareGroupActionDialog(AggregatedPermissionDetailsResponseJson item,
                                         CountingRoomEntityJson entity,
                                         Dialog dialog,
                                         boolean bRevoke)
    {
        LinearLayout revokeDialogBtn = (LinearLayout) dialog.findViewById(R.id.revoke_access_recipients_list_button);
		LinearLayout manageDialogBtn = (LinearLayout) dialog.findViewById(R.id.manage_permissions_recipients_list_button);
		LinearLayout viewMembersDialogBtn = (LinearLayout) dialog.findViewById(R.id.permissions_group_view_members);
		LinearLayout addMemberDialogBtn = (LinearLayout) dialog.findViewById(R.id.permissions_group_add_member);
		LinearLayout messageDialogBtn = (LinearLayout) dialog.findViewById(R.id.permissions_group_message);
		LinearLayout deleteDialogBtn = (LinearLayout) dialog.findViewById(R.id.permissions_delete_group);
		LinearLayout renameDialogBtn = (LinearLayout) dialog.findViewById(R.id.permissions_group_rename);
		// Each button carries the row object, so the shared listener can tell a permission row
		// from a room entity by its type.
		Object tag = item != null ? item : entity;
        revokeDialogBtn.setTag(tag);
        manageDialogBtn.setTag(tag);
		viewMembersDialogBtn.setTag(tag);
		addMemberDialogBtn.setTag(tag);
		messageDialogBtn.setTag(tag);
		deleteDialogBtn.setTag(tag);
		renameDialogBtn.setTag(tag);
        revokeDialogBtn.setOnClickListener(mGroupActiomClickListener);
        manageDialogBtn.setOnClickListener(mGroupActiomClickListener);
        viewMembersDialogBtn.setOnClickListener(mGroupActiomClickListener);
        addMemberDialogBtn.setOnClickListener(mGroupActiomClickListener);
        messageDialogBtn.setOnClickListener(mGroupActiomClickListener);
        deleteDialogBtn.setOnClickListener(mGroupActiomClickListener);
        renameDialogBtn.setOnClickListener(mGroupActiomClickListener);
		// A room entity uses its identifier; a permission row uses its entity name, or its
		// displayed address when the name is null.
		String groupName = (item == null) ? entity.getIdentifier() : (item.getPermittedEntityInRoom().getEntityName()!=null?item.getPermittedEntityInRoom().getEntityName():item.getPermittedEntityInRoom().getEntityDisplayedAddress());
		// Administrators can still be messaged, have members viewed or added, but not be deleted,
		// managed, revoked or renamed.
		if (groupName.equalsIgnoreCase(ADMINISTRATORS))
		{
			deleteDialogBtn.setVisibility(View.GONE);
            manageDialogBtn.setVisibility(View.GONE);
            revokeDialogBtn.setVisibility(View.GONE);
			renameDialogBtn.setVisibility(View.GONE);
		}
		if (groupName.equalsIgnoreCase(DEFAULT_CONTRIBUTORS) || groupName.equalsIgnoreCase(DEFAULT_VISITORS))
		{
			renameDialogBtn.setVisibility(View.GONE);
		}
		if (!bRevoke)
		{
			revokeDialogBtn.setVisibility(View.GONE);
		}
        
        // Delete is offered only at workspace level; on a document or folder it is hidden.
        if (!TextUtils.isEmpty(mGuid) || mFolderId != null)
            deleteDialogBtn.setVisibility(View.GONE);

		// Room entities carry an enum type, while permission rows carry the type as a string that
		// is compared with the enum's name.
		if ((entity != null && entity.getEntityType()!=RoomEntityType.GROUP)
				|| (item != null && RoomEntityType.GROUP.name().compareTo(item.getPermittedEntityInRoom().getEntityType()) != 0))
		{
			addMemberDialogBtn.setVisibility(View.GONE);
			viewMembersDialogBtn.setVisibility(View.GONE);
			messageDialogBtn.setVisibility(View.GONE);
			renameDialogBtn.setVisibility(View.GONE);
		}

		// Users and Active Directory groups get message back after the non-group rule above hid
		// it.
		if ((entity != null && entity.getEntityType()==RoomEntityType.USER)
				|| (item != null && RoomEntityType.USER.name().compareTo(item.getPermittedEntityInRoom().getEntityType()) == 0))
		{
			messageDialogBtn.setVisibility(View.VISIBLE);
		}

		if ((entity != null && entity.getEntityType()==RoomEntityType.ACTIVE_DIRECTORY_GROUP)
				|| (item != null && RoomEntityType.ACTIVE_DIRECTORY_GROUP.name().compareTo(item.getPermittedEntityInRoom().getEntityType()) == 0))
		{
			messageDialogBtn.setVisibility(View.VISIBLE);
		}

		// A group manager keeps only view members and add member.
		if (mIsOnlyGroupManager)
		{
			revokeDialogBtn.setVisibility(View.GONE);
			manageDialogBtn.setVisibility(View.GONE);
			deleteDialogBtn.setVisibility(View.GONE);
			renameDialogBtn.setVisibility(View.GONE);
			messageDialogBtn.setVisibility(View.GONE);
		}

        dialog.show();
	}

	/**
	 * mWorkspaceId must be set here since toString is called on it; the entity type string travels
	 * under the "enterprise_type" key.
	 */
	private void handlePermissionMessage(String group, String groupAddress, String entityType)
	{
		Intent sendMessage = new Intent(this, SendMessageActivity.class);
		sendMessage.putExtra("workspace", mWorkspaceId.toString());
		sendMessage.putExtra("document_details", mFod);
		sendMessage.putExtra("permission_entity", group);
		sendMessage.putExtra("permission_entity_address", groupAddress);
		sendMessage.putExtra("enterprise_type", entityType);
		startActivity(sendMessage);
	}

	/**
	 * Shared by every button of the row dialog: it first copies the tagged row into mGroupName,
	 * mCurrentElementType and mActiveDirectoryGroupAddress, which the confirm dialogs and
	 * background tasks read later, then runs the action for the button.
	 */
	private View.OnClickListener mGroupActiomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AggregatedPermissionDetailsResponseJson item = null;
			CountingRoomEntityJson entity = null;
			Object tag = v.getTag();
			String entityType = null;
			// Reset on every click so a type from an earlier row does not carry over; anything not
			// matched below is treated as a group.
			mCurrentElementType = RoomEntityType.GROUP;

			if (tag instanceof AggregatedPermissionDetailsResponseJson)
			{
				item = (AggregatedPermissionDetailsResponseJson) tag;
				entityType = item.getPermittedEntityInRoom().getEntityType();
				// A permission row is named by its entity name, an Active Directory group also
				// records its displayed address, and a user is named by its address instead.
				mGroupName = item.getPermittedEntityInRoom().getEntityName();
				if (RoomEntityType.DOMAIN.name().compareTo(entityType) == 0) {
					mCurrentElementType = RoomEntityType.DOMAIN;
				}else if (RoomEntityType.ACTIVE_DIRECTORY_GROUP.name().compareTo(entityType) == 0) {
					mCurrentElementType = RoomEntityType.ACTIVE_DIRECTORY_GROUP;
					mActiveDirectoryGroupAddress = item.getPermittedEntityInRoom().getEntityDisplayedAddress();
				} else if (RoomEntityType.USER.name().compareTo(entityType) == 0) {
					mCurrentElementType = RoomEntityType.USER;
					mGroupName = item.getPermittedEntityInRoom().getEntityDisplayedAddress();
				}
			}
			else if (tag instanceof CountingRoomEntityJson)
			{
				entity = (CountingRoomEntityJson) tag;

				// The type checks are separate ifs, and a user's name is replaced by its address
				// after the general name is taken.
				if (entity.getEntityType() == RoomEntityType.DOMAIN) {
					mCurrentElementType = RoomEntityType.DOMAIN;
				}
				if (entity.getEntityType() == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
					mCurrentElementType = RoomEntityType.ACTIVE_DIRECTORY_GROUP;
					mActiveDirectoryGroupAddress = entity.getIdentifier();
				}
				mGroupName = entity.getName();
				if (entity.getEntityType() == RoomEntityType.USER) {
					mCurrentElementType = RoomEntityType.USER;
					// As on permission rows, a user is keyed by address.
					mGroupName = entity.getAddress();
				}
			}

			switch (v.getId()) {
			case R.id.revoke_access_recipients_list_button:
				handleRevokeAccess();
				break;
			case R.id.manage_permissions_recipients_list_button:
				// mListPermissionTemplates is dereferenced here, so this action relies on a
				// finished load; group managers never see it.
				ArrayList templates = (ArrayList)mListPermissionTemplates.getItems();
				ValnoroUtils.UpdatePermissionTemplateNames(ListPermittedGroupsActivity.this, templates);
				ManageGroupPermissionsActivity.startActivityForResult(ListPermittedGroupsActivity.this, mAccount, item, entity, mFod, templates, mEnterpriseType, PERMISSIONS_REQUEST_CODE,mWorkspaceId,mName);
				break;
			case R.id.permissions_group_view_members:
				Intent intent = new Intent(ListPermittedGroupsActivity.this, ListPermittedGroupMembersActivity.class);
				intent.putExtra("room_id",mWorkspaceId);
				intent.putExtra("document_detail", mFod);
				intent.putExtra("only_group_manager",mIsOnlyGroupManager);
				intent.putExtra("title",item !=null?item.getPermittedEntityInRoom().getEntityName():entity.getName());
				ListPermittedGroupsActivity.this.startActivity(intent);
				break;
			case R.id.permissions_group_add_member:
			{
					// Stored so the add-members screen can still find the row after the permission
					// request returns.
					selectedEntity=item;
					selectedEntityAll=entity;
					checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS,ADD_MEMBERS);

			}
				break;
			case R.id.permissions_group_message:
			{
				// Non-user entities are messaged by name, users by address; an Active Directory
				// group sends its name as the group and its address separately. For example, a
				// group "Sales" gives both values "Sales", while a user gives their address twice.
				String type = (item != null) ? item.getPermittedEntityInRoom().getEntityType() : entity.getEntityType().name();
				String group;
				String groupAddress;
				if (RoomEntityType.USER.name().compareTo(type) != 0) 	{
					if(item!=null)
						groupAddress= group = item.getPermittedEntityInRoom().getEntityName();
					else  groupAddress= group = entity.getName();
				}
				else {
					if(item!=null)
					groupAddress= group =item.getPermittedEntityInRoom().getEntityDisplayedAddress();
                    else  groupAddress= group = entity.getAddress();
				}

				if (RoomEntityType.ACTIVE_DIRECTORY_GROUP.name().compareTo(type) == 0) {
					groupAddress=(item!=null)?item.getPermittedEntityInRoom().getEntityDisplayedAddress():entity.getAddress();
				}
				handlePermissionMessage(group, groupAddress, type);
				}
				break;
			case R.id.permissions_delete_group:
				handleDelet();
				break;
				case R.id.permissions_group_rename:
					handleRename();
					break;
			default:
				break;
			}

			// Closes the adapter's row menu after any action, so a new dialog or screen does not
			// appear under it.
			if (mListPermittedGroupsAdapter != null && mListPermittedGroupsAdapter.getContextMenuDialog() != null) {
				mListPermittedGroupsAdapter.getContextMenuDialog().dismiss();
			}
		}
	};

	@Override
	protected void performActionAfterPermissionGranted(int requestCode) {
		if (requestCode==ADD_MEMBERS)
		startAddMembersActivity();


	}

	@Override
	protected void performActionAfterPermissionDenied(int requestCode) {
		performActionAfterPermissionGranted(requestCode);


	}

	/**
	 * Titles the screen with the permission row's entity name, or the room entity's name when the
	 * add was started from a room entity.
	 */
	private void startAddMembersActivity()
	{
		Intent intent = new Intent(this, PermittedGroupAddMemberActivity.class);
		intent.putExtra("room_id",mWorkspaceId);
		intent.putExtra("only_group_manager",mIsOnlyGroupManager);
		intent.putExtra("title",(selectedEntity !=null)?selectedEntity.getPermittedEntityInRoom().getEntityName():selectedEntityAll.getName());
		startActivity(intent);
	}


	/**
	 * The positive button's listener is attached in onShow, replacing the default one, so a click
	 * starts RenameGroup without closing the dialog; the task closes it when it finishes.
	 */
	private void handleRename() {
		AlertDialog renameGroupDialog;
		renameGroupDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.dialog_rename, null);
		renameGroupDialog.setView(contentView);
		renameGroupDialog.setTitle(R.string.rename);
		renameGroupDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.rename), (DialogInterface.OnClickListener)null);
		renameGroupDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.cancel), (DialogInterface.OnClickListener)null);
		renameGroupDialog.setCancelable(false);
		renameGroupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface di) {
				final EditText mNameEditText = (EditText) contentView.findViewById(R.id.etRename);
				TextView extension = (TextView) contentView.findViewById(R.id.file_extension);
				extension.setVisibility(View.INVISIBLE);
				ImageView fileIcon = (ImageView) contentView.findViewById(R.id.ivFileIcon);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNameEditText.getLayoutParams();

				// Appending places the cursor after the current name, and selectAll then lets
				// typing replace it.
				mNameEditText.append(mGroupName);
				fileIcon.setImageResource(R.drawable.wd_ic_group_black_24dp);
				params.rightMargin = 0;
				mNameEditText.setLayoutParams(params);
				Button b = ((AlertDialog) di).getButton(DialogInterface.BUTTON_POSITIVE);
				mNameEditText.selectAll();
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new RenameGroup(renameGroupDialog,mNameEditText.getText().toString()).execute();
					}
				});
			}
		});
		renameGroupDialog.show();
	}

	/**
	 * The confirmation names mGroupName with user wording for users and group wording otherwise;
	 * deleteGroup reads the same fields when confirmed.
	 */
	private void handleDelet() {
		String deleteMessage=getString(R.string.delete_permission_group_query, mGroupName);
		if(mCurrentElementType==RoomEntityType.USER)
			deleteMessage=getString(R.string.delete_permission_user_query, mGroupName);
		new AlertDialog.Builder(this)
		.setMessage(deleteMessage)
		.setTitle(getString(R.string.delete_permission_group_title))
		.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                 new deleteGroup().execute();
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.setCancelable(false)
		.show();
	}

	/**
	 * Chooses the confirmation text in steps that override each other: document wording first,
	 * folder wording if mFod is a folder, and workspace wording whenever mGuid is empty.
	 * mRevokeAllEntities is cleared here, so this path never revokes on descendants.
	 */
	private void handleRevokeAccess() {
        mRevokeAllEntities = false;
		String title = getString(R.string.permissions_revoke_file_access_title);
		String message = getString(R.string.file_permission_group_revoke_query, mGroupName, mName);
		if(mCurrentElementType==RoomEntityType.USER)
			message=getString(R.string.file_permission_user_revoke_query, mGroupName, mName);
		if (mFod != null && mFod.isFolder())
        {
			title = getString(R.string.permissions_revoke_folder_access_title);
        	message=getString(R.string.folder_permission_group_revoke_query, mGroupName, mName);
			if(mCurrentElementType==RoomEntityType.USER)
				message=getString(R.string.folder_permission_user_revoke_query, mGroupName, mName);
        }

		if (TextUtils.isEmpty(mGuid)) {
			title = getString(R.string.permissions_revoke_workspace_access_title);
			message=getString(R.string.workspace_permission_group_revoke_query, mGroupName, mName);
			if(mCurrentElementType==RoomEntityType.USER)
				message=getString(R.string.workspace_permission_user_revoke_query, mGroupName, mName);

		}

		new AlertDialog.Builder(this)
			.setMessage(message)
			.setTitle(title)
	        .setPositiveButton(getString(R.string.revoke), new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
                     new revokeAccess().execute();
	            }
	        })
	        .setNegativeButton(getString(R.string.cancel), null)
            .setCancelable(false)
	        .show();
	}

    /**
     * Starts at the view's current size and steps down 1 px at a time until the text's bounds fit
     * the width or the size reaches 0. For example, a 40 px hint that is 520 px wide with a 480 px
     * limit stops at the first size whose bounds are at most 480 px; 0 is returned when none fits.
     */
    public float getTextViewCorrectSize( TextView tv, String text, int width) {
        Paint paint = new Paint();
        int textSizePixel = (int)tv.getTextSize();
        Rect rect = new Rect();

        paint.setTypeface(tv.getTypeface());
        paint.setTextSize(textSizePixel);
        paint.getTextBounds(text, 0, text.length(), rect);

        // shrink the text size until the text fits the given width
        while (rect.width() > width && --textSizePixel > 0) {
            paint.setTextSize(textSizePixel);
            paint.getTextBounds(text, 0, text.length(), rect);
        }
        return textSizePixel;
    }
	/**
	 * Set in refreshContent and cleared in JSONParse.onPostExecute.
	 */
	private Boolean isRefreshing = false;

	/**
	 * An empty box shows the hint, so it uses the condensed size when one was found; typed text
	 * always uses the full size.
	 */
	private void setSearchTextSize(AutoCompleteTextView searchTextView)
	{
		if (mSearchView == null || searchTextView == null)
			return;

        CharSequence query = mSearchView.getQuery();
        if (query == null || query.length() == 0) {
            if (mSearchTextCondensedSizePx > 0)
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSearchTextCondensedSizePx);
            else
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSearchTextFullSizePx);
        }
        else {
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSearchTextFullSizePx);
        } 
    }

	
	@Override
    public boolean onQueryTextChange(String query) {
		AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
		setSearchTextSize(searchTextView);
		
		TextView tvNoResults = (TextView) findViewById(R.id.no_search_results);
		tvNoResults.setVisibility(View.GONE);
		
		if (mListPermittedGroupsAdapter != null)  {
	        mListPermittedGroupsAdapter.filter(query);
	        
	        int adapterCount = mListPermittedGroupsAdapter.getCount();
	        if (adapterCount == 0) {
		        tvNoResults.setVisibility(View.VISIBLE);
            	String message = getString(R.string.search_no_results, query);
            	tvNoResults.setText(message);
	        }
		}
        return false;
    }
	
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

	/**
	 * Started for a result, so the members screen can send its search text back to be restored in
	 * onResume; the text is passed only when withSearchText is set and a search is open with text.
	 */
	public void startListPermittedGroupMembersActivity(String title, boolean withSearchText)
	{
		Intent intent = new Intent(this, ListPermittedGroupMembersActivity.class);
		intent.putExtra("room_id", mWorkspaceId);
		intent.putExtra("document_detail", mFod);
		intent.putExtra("only_group_manager", getIsOnlyGroupManager());
		intent.putExtra("title", title);

		if (withSearchText)
		{
			String text = getSearchText();
			if (text != null)
				intent.putExtra("extra_search_text", text);
		}

		startActivityForResult(intent, SEARCH_TEXT_REQUEST_CODE);
	}

	/**
	 * Expands the search item, sets the query and drops the focus, then calls onQueryTextChange
	 * directly so the list is filtered at once.
	 */
	private void setSearch(String searchText) 
	{
		if ((mSearchView == null) || (mMenu == null))
			return;

		MenuItem searchMenuItem = mMenu.findItem(R.id.action_search);
	    searchMenuItem.expandActionView();
	    final View v = searchMenuItem.getActionView();
	    v.requestFocus();
	    mSearchView.setQuery(searchText, true);
	    mSearchView.clearFocus();
	    onQueryTextChange(searchText);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) 
	{
		super.onActivityResult(requestCode, resultCode, i);
		
		switch (requestCode) {

		case PERMISSIONS_REQUEST_CODE:
		
		switch (resultCode) {
		case RESULT_OK:
			Toast.makeText(this, R.string.permissions_modified_successfully, Toast.LENGTH_SHORT).show();
			refreshContent(true);
			break;
		default:
			break;
		}
		break;
		case SEARCH_TEXT_REQUEST_CODE:
			// The intent is read only after RESULT_OK, and only if it carries the search extra.
			if ((resultCode == RESULT_OK) && i.hasExtra("extra_search_text")) {
				mSearchText = i.getExtras().getString("extra_search_text");
			}
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(mSearchText != null) {
			setSearch(mSearchText);
			mSearchText = null;
		} else {
			clearSearch();
			refreshContent();
		}
		// A row menu left open from before the pause is closed.
		if(mListPermittedGroupsAdapter != null &&
				 mListPermittedGroupsAdapter.getContextMenuDialog() != null) {
			mListPermittedGroupsAdapter.getContextMenuDialog().dismiss();
		}
	}


	@Override
	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Renames the group by sending its current name as the entity address and the new name, with
	 * the room id. The result is true only when the server's response is "success".
	 */
	private class RenameGroup extends AsyncTask<String, String, Boolean>{

		private ProgressDialog mSpinner;
		AlertDialog mRenameGroupDialog;
		/**
		 * Set from the error code in doInBackground and read in onPostExecute to choose the toast.
		 */
		private boolean repeatedName=false;
		private boolean nameNotValid=false;
		String mNewGroupName;
        RenameGroup(AlertDialog renameGroupDialog,String newGroyupName ) {
			mRenameGroupDialog=renameGroupDialog;
			mNewGroupName=newGroyupName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mSpinner = new ProgressDialog(mContext);
			Resources res = mContext.getResources();
			String title = res.getString(R.string.applying_permission_actions);
			mSpinner.setTitle(title);
			mSpinner.setMessage(res.getString(R.string.renaming_actions));
			mSpinner.setIndeterminate(true);
			mSpinner.setCancelable(false);
			mSpinner.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
     
	        Boolean responseBoolean = false;
            String response = null;
            ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);
            try
            {
            	ChangeEntityVdrJson changeEntityVdrJson=new ChangeEntityVdrJson();
            	PermittedEntityFromUserJson model=new PermittedEntityFromUserJson();
				model.setAddress(mGroupName);
				model.setEntityType(EntityType.GROUP);
				changeEntityVdrJson.setPermittedEntity(model);
            	changeEntityVdrJson.setNewGroupName(mNewGroupName);
               	// mWorkspaceId must be set here since toString is called on it.
               	response = api.getWebOnlyApiClient().changeDefaultPermissions(mWorkspaceId.toString(),changeEntityVdrJson);
           }
			catch(ValnoroSDKException e) {
              WDLog.getLog().printStackTrace(e);
				// Error code 363 sets repeatedName and INVALID_PARAMETER sets nameNotValid; any
				// other error sets neither, so the dialogs close without a message.
				repeatedName= e.getErrorCode() == 363;
				nameNotValid= e.getErrorCode() == ErrorCodes.INVALID_PARAMETER;

				return responseBoolean;

			}
			responseBoolean = (response.compareTo("success") == 0);
			return responseBoolean;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Both the spinner and the rename dialog close on success and on failure, so a failed
			// rename has to be started again.
			mSpinner.dismiss();
			mRenameGroupDialog.dismiss();
			if (result == false) {
				if(repeatedName)
				Toast.makeText(ListPermittedGroupsActivity.this, ListPermittedGroupsActivity.this.getText(R.string.renaming_permission_group_error_already_exists_message), Toast.LENGTH_LONG).show();
				if(nameNotValid)
					Toast.makeText(ListPermittedGroupsActivity.this, ListPermittedGroupsActivity.this.getText(R.string.renaming_permission_group_error_name_not_valid), Toast.LENGTH_LONG).show();
				return;
			}

			refreshContent(true);
		}
	}
	
	/**
	 * Deletes one entity from the workspace. The type comes from mCurrentElementType and defaults
	 * to GROUP; an Active Directory group is sent by its address rather than mGroupName.
	 */
	private class deleteGroup extends AsyncTask<String, String, Boolean>{

		private ProgressDialog mSpinner;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mSpinner = new ProgressDialog(mContext);
			Resources res = mContext.getResources();
			String title = res.getString(R.string.applying_permission_actions);
			mSpinner.setTitle(title);
			mSpinner.setMessage(res.getString(R.string.deleting_actions));
			mSpinner.setIndeterminate(true);
			mSpinner.setCancelable(false);
			mSpinner.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean bResult = false;
            String response = null;
            ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);
            try
            {
                DeleteRoomEntitiesJson deleteEntities = new DeleteRoomEntitiesJson();
                List<PermittedEntityFromUserJson> entities = new ArrayList<>();
                PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
                entity.setEntityType(EntityType.GROUP);
				entity.setAddress(mGroupName);
				if(mCurrentElementType==RoomEntityType.DOMAIN)
					entity.setEntityType(EntityType.DOMAIN);
				else if(mCurrentElementType==RoomEntityType.ACTIVE_DIRECTORY_GROUP){
					entity.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
					entity.setAddress(mActiveDirectoryGroupAddress);

				}
				else
				if(mCurrentElementType==RoomEntityType.USER)
					entity.setEntityType(EntityType.USER);
                entities.add(entity);
                deleteEntities.setEntities(entities);
                // Only the entity itself is removed; users are not removed from the whole
                // workspace.
                deleteEntities.setDeleteUsersFromEntireWorkspace(false);
                response = api.getWebOnlyApiClient().deleteEntities(String.valueOf(mWorkspaceId),deleteEntities);
            }
            catch(ValnoroSDKException e) {
              WDLog.getLog().printStackTrace(e);
                return bResult;
            }
			// Success requires the response to equal "success"; any other response, like an
			// exception, returns false and the list is not refreshed.
			bResult = (response.compareTo("success") == 0);
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mSpinner.dismiss();
			if (result == false)
				return;

			refreshContent(true);
		}
	}
	
	/**
	 * Revokes the chosen entity's access. A document goes through revokePermissions with its guid;
	 * a folder or the workspace root goes through changeDefaultPermissionsBulk with every
	 * permission set to false and the revoke flag set.
	 */
	private class revokeAccess extends AsyncTask<String, String, Boolean> {

		private ProgressDialog mSpinner;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSpinner = new ProgressDialog(mContext);
			Resources res = mContext.getResources();
			String title = res.getString(R.string.applying_permission_actions);
			mSpinner.setTitle(title);
			mSpinner.setMessage(res.getString(R.string.revoking_actions));
			mSpinner.setIndeterminate(true);
			mSpinner.setCancelable(false);
			mSpinner.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

            ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);
            boolean success = false;
            try
            {
                // The document case, matching the document test used by JSONParse and
                // getPermissionDetailsJson.
                if (!TextUtils.isEmpty(mGuid) && mFolderId == null)
                {
                	VdrRevokePermissionJson vdrRevokePermissionJson=new VdrRevokePermissionJson();
                    Set<String> guids = new HashSet<>();
                    guids.add(mGuid);
                    vdrRevokePermissionJson.setDocumentGuids(guids);
                    List<PermittedEntityFromUserJson> mAddresses = new ArrayList<>();
                    PermittedEntityFromUserJson permittedEntity = new PermittedEntityFromUserJson();
                    permittedEntity.setAddress(mGroupName);
                    // GROUP is the default type; DOMAIN, ACTIVE_DIRECTORY_GROUP and USER replace
                    // it, and an Active Directory group is sent by its address.
                    EntityType entityType = EntityType.GROUP;

					if(mCurrentElementType==RoomEntityType.DOMAIN)
						entityType = EntityType.DOMAIN;
					else if(mCurrentElementType==RoomEntityType.ACTIVE_DIRECTORY_GROUP){
						entityType = EntityType.ACTIVE_DIRECTORY_GROUP;
						permittedEntity.setAddress(mActiveDirectoryGroupAddress);

					}
					else
					if(mCurrentElementType==RoomEntityType.USER)
						entityType = EntityType.USER;

					vdrRevokePermissionJson.setPersonalNote(null);
                    permittedEntity.setEntityType(entityType);
                    mAddresses.add(permittedEntity);
                    vdrRevokePermissionJson.setPermittedEntities(mAddresses);
               		// The room is given by the room key string, not by the numeric id.
               		api.getWebOnlyApiClient().revokePermissions(mWorkspace, vdrRevokePermissionJson);
                }
                else
                {
            		ChangeEntitiesVdrJson changeEntitiesVdr=new ChangeEntitiesVdrJson();
            		
            		PathOrFolderIdJson pathOrFolderId = new PathOrFolderIdJson();
                	
                	// A folder is sent by id; the workspace root is sent as the path "/".
                	if (mFolderId != null){
                		pathOrFolderId.setFolderId(mFolderId);
                	}else
                	{
                		pathOrFolderId.setPath("/");
                	}
                	
                	// On CMIS the id is replaced by a path. For example, full path
                	// "/Shared/Reports" with CMIS folder "/Shared" gives "/Reports/"; when the
                	// relative-path test fails, the full path plus "/" is sent, and with no mFod
                	// the path stays "/".
                	if (isOnCmis()) {
                		pathOrFolderId.setPath("/");
                		if (mFod != null) {
                			String path = mFod.getFullPath() + "/";
                			if (mWorkspaceId == null ||
                					(!ValnoroSdkCmis.isDropbox(mWorkspaceId.toString()) &&
                					 (mFod.getCmisFolder() != null) &&
                					 (mFod.getFullPath().toLowerCase().startsWith(mFod.getCmisFolder().toLowerCase())))) {
                				// path relative to the CMIS folder
                   				path = mFod.getFullPath().substring(mFod.getCmisFolder().length()) + "/";
                			}
                			pathOrFolderId.setPath(path);
                		}
                	}
                	
            		Set<PathOrFolderIdJson> foldersPathOrId =new HashSet<>();
            		foldersPathOrId.add(pathOrFolderId);
            		changeEntitiesVdr.setRoomId(mWorkspaceId);
            		changeEntitiesVdr.setFolderPathsOrIds(foldersPathOrId);
            		// The request is forced, and is applied to descendants only when
            		// mRevokeAllEntities was set by the folder revoke dialog.
            		changeEntitiesVdr.setForceAction(true);
            		changeEntitiesVdr.setForceInheritanceOnDescendants(mRevokeAllEntities);
            	
            		Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions=new HashSet<>();
            		PermittedEntityWithPermissionsFromUserJson permittedEntityWithPermissions=new PermittedEntityWithPermissionsFromUserJson();
            		// Every permission is false and revoke is true, so the entity is removed
            		// rather than given an empty set of rights.
            		permittedEntityWithPermissions.setIsDefault(false);
            		PermissionFromUserJson permissionFromUserJson=new PermissionFromUserJson();
            		permissionFromUserJson.setCopy(false);
            		permissionFromUserJson.setDownload(false);
            		permissionFromUserJson.setDownloadOriginal(false);
            		permissionFromUserJson.setEdit(false);
            		permissionFromUserJson.setPrint(false);
            		permissionFromUserJson.setProgAccess(false);
            		permissionFromUserJson.setSpotlight(false);
            		permissionFromUserJson.setWatermark(false);
            		permittedEntityWithPermissions.setPermissions(permissionFromUserJson);
					permittedEntityWithPermissions.setRevokePermissions(true);
            		PermittedEntityFromUserJson model=new PermittedEntityFromUserJson();
            		model.setAddress(mGroupName);
            		model.setEntityType(EntityType.GROUP);
					if(mCurrentElementType==RoomEntityType.DOMAIN)
						model.setEntityType(EntityType.DOMAIN);
					if(mCurrentElementType==RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
						model.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
						model.setAddress(mActiveDirectoryGroupAddress);
					}
					if(mCurrentElementType==RoomEntityType.USER)
						model.setEntityType(EntityType.USER);
                    permittedEntityWithPermissions.setPermittedEntity(model);
            		permittedEntitiesWithPermissions.add(permittedEntityWithPermissions);
            		changeEntitiesVdr.setPermittedEntitiesWithPermissions(permittedEntitiesWithPermissions);
            		api.getWebOnlyApiClient().changeDefaultPermissionsBulk(changeEntitiesVdr, false);
                }
                // Reached only when no exception was thrown; the value returned by either server
                // call is not checked.
                success = true;
            }
            catch(ValnoroSDKException e) {
               WDLog.getLog().printStackTrace(e);
            }

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mSpinner.dismiss();
			if (result == false)
				return;

			Toast.makeText(ListPermittedGroupsActivity.this, R.string.permissions_revoked_successfully, Toast.LENGTH_SHORT).show();
			refreshContent(true);
		}
	}
	

	/**
	 * Full-screen dialog asking whether a folder inherits permissions and whether its subfolders
	 * do too. The choice is kept in selectedRadioId, and the positive button starts the
	 * inheritPermissions task and then closes the dialog.
	 */
	public class InheritPermissionsDialog extends AlertDialog {
		 private Button mPositiveButton;
		 private Button mNegativeButton;
		 private View contentView;
		 /**
		  * Stays 0 until a radio button is checked, so an untouched dialog counts as not including
		  * subfolders.
		  */
		 private int selectedRadioId;
		 
		protected InheritPermissionsDialog(Context context) {
			super(context);
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			contentView = inflater.inflate(R.layout.folder_inherit_permission_dialog, null);
			setView(contentView);

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			RadioGroup radioGroup = (RadioGroup)contentView.findViewById(R.id.inherit_radio_group);
			setButton(AlertDialog.BUTTON_POSITIVE,context.getString(R.string.inherit), (DialogInterface.OnClickListener) null);
			setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener)null);
			LayoutInflater factory = ((Activity)context).getLayoutInflater();
	        final View textEntryView = factory.inflate(R.layout.dialog_permission_message_title, null);
	        ((TextView)textEntryView.findViewById(R.id.txtPermission_message_title)).setText(getResources().getString(R.string.inherit_permissions));
	        setCustomTitle(textEntryView);
			setCancelable(false);
			// Cleared on each new dialog so an earlier "all subfolders" choice does not carry
			// over.
			mInheritAllSubFolders=false;
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedRadioId) {
					selectedRadioId = checkedRadioId;
				}
			});
			// The button listeners are replaced once the dialog is shown, so the dialog closes
			// only through these handlers.
			setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					mPositiveButton = getButton(AlertDialog.BUTTON_POSITIVE);
					mNegativeButton = getButton(AlertDialog.BUTTON_NEGATIVE);
					mPositiveButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							
						    if (selectedRadioId == R.id.radio_inherit_all_subfolder)
						    	mInheritAllSubFolders = true;
							new inheritPermissions().execute();
							InheritPermissionsDialog.this.dismiss();
						}
					});
					mNegativeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							InheritPermissionsDialog.this.dismiss();							
						}
					});
				}
			});
		}	
	}

	/**
	 * Same pattern as InheritPermissionsDialog, but its positive button runs revokeAccess, applied
	 * to subfolders when "all subfolders" is picked.
	 */
	public class RevokeFolderDialog extends AlertDialog {
		 private Button mPositiveButton;
		 private Button mNegativeButton;
		 private View contentView;
		 private int selectedRadioId;

		protected RevokeFolderDialog(Context context) {
			super(context);
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			contentView = inflater.inflate(R.layout.folder_revoke_permission_group, null);
			setView(contentView);

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			RadioGroup radioGroup = (RadioGroup)contentView.findViewById(R.id.inherit_radio_group);
			setButton(AlertDialog.BUTTON_POSITIVE,context.getString(R.string.revoke), (DialogInterface.OnClickListener) null);
			setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener)null);
			setTitle(R.string.permissions_revoke_access);
			setCancelable(false);
            // Cleared on each new dialog so an earlier "all subfolders" choice does not carry
            // over.
            mRevokeAllEntities=false;
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedRadioId) {
				selectedRadioId = checkedRadioId;
				}
			});
			setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					mPositiveButton = getButton(AlertDialog.BUTTON_POSITIVE);
					mNegativeButton = getButton(AlertDialog.BUTTON_NEGATIVE);
					mPositiveButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							
                            if(selectedRadioId == R.id.radio_revoke_all_subfolder)
                            	 mRevokeAllEntities = true;
							new revokeAccess().execute();

							RevokeFolderDialog.this.dismiss();
						}

					});
					mNegativeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RevokeFolderDialog.this.dismiss();							
						}
					});
				}
			});
		}	
	}
	

	/**
	 * Makes a document or folder inherit permissions again through one bulk settings request.
	 * Success requires SuccessLevel.FULL; otherwise, or on an exception, the spinner closes with
	 * no message and no refresh.
	 */
	private class inheritPermissions extends AsyncTask<String, String, Boolean>{

		private ProgressDialog mSpinner;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mSpinner = new ProgressDialog(mContext);
			Resources res = mContext.getResources();

			mSpinner.setTitle(res.getString(R.string.inherit_permission_actions_title));
			mSpinner.setMessage(res.getString(R.string.inherit_actions));
			mSpinner.setIndeterminate(true);
			mSpinner.setCancelable(false);
			mSpinner.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean bResult = false;

            ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);
            try
            {
				EditFoldersAndDocumentsSettingsBulkJson inheritPermsProps=new EditFoldersAndDocumentsSettingsBulkJson();
				// CMIS workspaces are named by the guid that the CMIS helper derives from
				// mWorkspace; others by numeric id.
				if (isOnCmis()) {
					inheritPermsProps.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(mWorkspace));
				} else {
					inheritPermsProps.setRoomId(mWorkspaceId);
				}

            	// A document is sent by guid; everything else is handled as a folder.
            	if (!TextUtils.isEmpty(mGuid) && mFolderId == null)
            	{
            		Set<String> guids = new HashSet<>();
                    guids.add(mGuid);
					inheritPermsProps.setDocumentGuids(guids);
				}
				else
				{
                    Set<Integer> folderIds = new HashSet<>();
                    Set<String> folderPaths = new HashSet<>();
					// CMIS folders are sent by path, made relative to the CMIS folder when it is a
					// prefix of the full path, as in the revoke task.
					if (isOnCmis()) {
						String path = mFod.getFullPath() + "/";
						if (mWorkspaceId == null ||
								(!ValnoroSdkCmis.isDropbox(mWorkspaceId.toString()) &&
								 (mFod.getCmisFolder() != null) &&
								 (mFod.getFullPath().toLowerCase().startsWith(mFod.getCmisFolder().toLowerCase())))) {
							// path relative to the CMIS folder
							path = mFod.getFullPath().substring(mFod.getCmisFolder().length()) + "/";
						}
						// Drops one slash from a doubled start; for example, a full path of "/"
						// gives "//", which becomes "/".
						if ((path != null) && (path.startsWith("//")))
							path = path.substring(1);
						folderPaths.add(path);
					}
					else
					{
						// Off CMIS the folder goes by id, and the set may be swapped for a guid
						// below.
						folderIds.add(mFolderId);
					}


					// With folder guid support, and off CMIS, the folder is sent by guid when the
					// lookup finds one, otherwise by id. Folder paths are always set, and are empty
					// unless on CMIS.
					if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !isOnCmis()) {
						Set<String> folderGuids = new HashSet<>();
                        String folderGuid = ValnoroUtils.getFolderGuidFromId(String.valueOf(mWorkspaceId), String.valueOf(mFolderId));
                        if (folderGuid != null) {
                            folderGuids.add(folderGuid);
                            inheritPermsProps.setFolderGuids(folderGuids);
                        } else
                            inheritPermsProps.setFolderIds(folderIds);
					} else {
						inheritPermsProps.setFolderIds(folderIds);
					}
					// Descendants are included only when the folder dialog's "all subfolders"
					// choice set this flag.
					inheritPermsProps.setMakeDescendantsInherit(mInheritAllSubFolders);
					inheritPermsProps.setFolderPaths(folderPaths);
				}
				BulkOperationResultJson bulkOperationResultJson = api.getWebOnlyApiClient().editFoldersAndDocumentsSettingsBulk(inheritPermsProps);
				if(bulkOperationResultJson.getSuccess()== SuccessLevel.FULL)
					bResult =true;
           }
			catch(ValnoroSDKException e) {
              WDLog.getLog().printStackTrace(e);
				return bResult;
			}
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mSpinner.dismiss();
			if (result == false)
				return;

			refreshContent(true);
		}
	}
	
	/**
	 * Uses the workspace id when known, otherwise mFod's guid, so mFod must be set whenever
	 * mWorkspaceId is null.
	 */
	private boolean isOnCmis(){
		return mWorkspaceId != null ?
               ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId)) :
               ValnoroSdkCmis.isDocumentCmis(mFod.getGuid());
	}

	/**
	 * Two-phase loader. With bfromWeb false it reads permission details from the cache in
	 * onPreExecute on the UI thread, loads the rest in the background, and then starts a second,
	 * web-backed run from onPostExecute. Results reach onPostExecute through fields, not the
	 * return value.
	 */
	private class JSONParse extends AsyncTask<String, String, ItemListJson> {

		private ProgressDialog mSpinner;
		private PermissionDetailsJson permissionDetails;
		private FolderDefaultPermissionsJson folderDefaultPermissions;
		private boolean bSupportActiveDirectory = false;
		private PagingItemListJson pagingEntities;
		/**
		 * True unless the server reports that the folder or document does not inherit, which shows
		 * the not-inherited banner.
		 */
		private boolean bPermsInherit = true;
		boolean bfromWeb = false;

		JSONParse(boolean fromWeb)
		{
			bfromWeb = fromWeb;
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Back on the spinner closes it and finishes the screen.
			if (mShowLoadingSpinner) {
				mShowLoadingSpinner = false;
				mSpinner = new ProgressDialog(mContext);
				Resources res = mContext.getResources();
				mSpinner.setTitle(res.getString(mIsOnlyGroupManager ? R.string.loading_manage_groups_title : R.string.loading_permitted_groups_title));
				mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
				mSpinner.setIndeterminate(true);
				mSpinner.setCancelable(false);
				mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
										 KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {

							mSpinner.dismiss();
							finish();
							return false;
						}

						return false;
					}
				});
				mSpinner.show();
			}
			// A cache miss (null details) switches this run to the web. A thrown exception leaves
			// bfromWeb false and permissionDetails null, and doInBackground does not fetch them
			// again.
			if(!bfromWeb){
				ValnoRoApiManager api = null;
				permissionDetails = null;
				api = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);
				try {
					permissionDetails = getPermissionDetailsJson(api.getCacheOnlyApiClient(), mWorkspaceId, mFolderId, mGuid, mFod, isOnCmis());
					if (permissionDetails == null)
						bfromWeb = true;
				} catch (ValnoroSDKException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected ItemListJson doInBackground(String... arg0) {
			ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);
			ValnoRoApiClient apiClient = null;
			try
			{
				// If getting a client throws, apiClient stays null and the first call on it
				// throws, which the catch at the end of this method logs.
				if(bfromWeb)
					apiClient = api.getSyncedCacheApiClient();
				else
					apiClient = api.getCacheOnlyApiClient();
			}catch (ValnoroSDKException e) {
				e.printStackTrace();
			}
			try {

				// Group managers never load templates; otherwise templates are loaded once, with
				// the synced client as a second try when the first yields null.
				if(!mIsOnlyGroupManager) {
					if(mListPermissionTemplates==null)
						mListPermissionTemplates = apiClient.listPermissionTemplates();
					if (mListPermissionTemplates == null) {
						mListPermissionTemplates = api.getSyncedCacheApiClient().listPermissionTemplates();
					}
				}
				bSupportActiveDirectory=apiClient.isActiveDirectorySettingsEnabled(new IsActiveDirectorySettingsEnabledJson()).isConfigured();
				ListRoomEntitiesJson listRoomEntitiesJson=new ListRoomEntitiesJson();
				listRoomEntitiesJson.setAscending(true);
				listRoomEntitiesJson.setRoomId(mWorkspaceId);
				listRoomEntitiesJson.setFetchMembers(true);

				// Page 0 with a page size of 99999 asks for the entity list in a single page.
				PaginationJson paginationJson=new PaginationJson();
				paginationJson.setPageNumber(0);
				paginationJson.setPageSize(99999);
				listRoomEntitiesJson.setPagination(paginationJson);

				pagingEntities=apiClient.entityPagedList(listRoomEntitiesJson);
				// A group manager gets an empty permission list, and the inheritance checks below
				// are skipped.
				if (mIsOnlyGroupManager)
				{
					permissionDetails = new PermissionDetailsJson();
					permissionDetails.setAggregatedPermissionDetailsList(new ArrayList<>());
					return null;
				}

				// On a cache run the details from onPreExecute are kept.
				if(bfromWeb)
					permissionDetails = getPermissionDetailsJson(apiClient, mWorkspaceId, mFolderId, mGuid, mFod, isOnCmis());

				// A folder is identified by its CMIS folder path, by guid or id on a web run, or
				// by id on a cache run.
				if (!TextUtils.isEmpty(mGuid) && mFolderId != null)
				{

					GetFolderInfoJson folderInfoJson=new GetFolderInfoJson();
					if(isOnCmis())
						folderInfoJson.setPath(mFod.getCmisFolder());
					else
					if(bfromWeb) {
						if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) {
							String folderGuid = ValnoroUtils.getFolderGuidFromId(String.valueOf(mWorkspaceId), String.valueOf(mFolderId));
							if (folderGuid != null)
								folderInfoJson.setFolderGuid(folderGuid);
							else
								folderInfoJson.setFolderId(mFolderId);
						} else
							folderInfoJson.setFolderId(mFolderId);
					}
					else
						folderInfoJson.setFolderId(mFolderId);
					folderInfoJson.setRoomId(mWorkspaceId);

					if(isOnCmis()) {
						folderInfoJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(mFod.getGuid()));
					}

					if (!apiClient.getFolderInfo(folderInfoJson).getIsPermsInherited())
						bPermsInherit = false;


				}
				else
				if (!TextUtils.isEmpty(mGuid))
				{
					WDFile file = new WDFile(apiClient.getDocumentInfo(mGuid));

					Boolean b = file.getIsPermsInherited();
					if (b != null && b == false)
						bPermsInherit = false;
				}



			}
			catch(Exception e){
		WDLog.getLog().printStackTrace(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(ItemListJson result) {
			if(mSpinner!=null)
				mSpinner.dismiss();
			// With neither entities nor permission details there is nothing to show, so the screen
			// closes.
			if ((pagingEntities == null) && (permissionDetails == null)) {
				finish();
				isRefreshing = false;
				return;
			}

			// A missing entity page becomes an empty list, so the adapter always gets items.
			if(pagingEntities==null) {
				pagingEntities = new PagingItemListJson();

			}
			if(pagingEntities.getItems()==null)
				pagingEntities.setItems(new ArrayList<>());
			bActiveDirectorySupported = bSupportActiveDirectory;

			List templates = null;
			if (mListPermissionTemplates != null) {
				templates = mListPermissionTemplates.getItems();
				ValnoroUtils.UpdatePermissionTemplateNames(ListPermittedGroupsActivity.this, templates);
			}

			ListView lv = (ListView) findViewById(R.id.permitted_entities_list);
			// A new adapter is built only when templates exist or the user is only a group
			// manager; otherwise the previous adapter, or none, is set on the list again.
			if ((templates != null) || (mIsOnlyGroupManager)) {
				ShowNotInherit(!bPermsInherit);
				// The document flag uses the same test as elsewhere: a guid with no folder id.
				mListPermittedGroupsAdapter = new ListPermittedGroupsAdapter(ListPermittedGroupsActivity.this, templates,pagingEntities, permissionDetails, mWorkspaceId,
						!TextUtils.isEmpty(mGuid) && mFolderId == null, mAccount, mFod, isOnCmis());

                mListPermittedGroupsAdapter.setShowPermitted(mPermittedSelected);
                mListPermittedGroupsAdapter.notifyDataSetChanged();
			}

            // Group managers always see the list in setShowPermitted(false) mode, whatever filter
            // was chosen.
            if (mIsOnlyGroupManager)
            	mListPermittedGroupsAdapter.setShowPermitted(false);
            
			lv.setAdapter(mListPermittedGroupsAdapter);

			setFileIcon(!bPermsInherit);
			// Cleared before the chained call below, otherwise refreshContent(true) would return
			// at its guard.
			isRefreshing = false;

            // An open search with text is re-applied to the new adapter.
            if ((mSearchView != null) && (mMenu != null)) {
                MenuItem item = mMenu.findItem(R.id.action_search);
                CharSequence query = mSearchView.getQuery();
                if ((item.isActionViewExpanded() &&
                	((query != null) && (query.length() > 0)))) {
                	onQueryTextChange(query.toString());
                }
            }

            // Only a cache run chains a web run, so one refresh loads at most twice.
            if (!bfromWeb)
            	refreshContent(true);
		}
	}


	/**
	 * Documents use listPermissionDetails with their guid; folders and the workspace root use
	 * listFolderPermissionsBulk with one path-or-id entry. Any SDK error returns null, which
	 * JSONParse reads as a cache miss.
	 */
	public static PermissionDetailsJson getPermissionDetailsJson(ValnoRoApiClient apiClient,Integer mWorkspaceId,Integer mFolderId,String mGuid,FolderOrDocument mFod,boolean bOnCMIS) {
		PermissionDetailsJson result=null;
		try {
			if (!TextUtils.isEmpty(mGuid) &&mFolderId == null) {
				ListPermissionDetailsJson listPermissionDetailsJson=new ListPermissionDetailsJson();
				listPermissionDetailsJson.setRoomId(mWorkspaceId);
				Set<String> documents=new HashSet<>();
				documents.add(mGuid);
				listPermissionDetailsJson.setDocumentGuids(documents);

				result= apiClient.listPermissionDetails(listPermissionDetailsJson);
			}
			else {

				PathOrFolderIdJson path = new PathOrFolderIdJson();
				// The workspace root is requested as the path "/".
				if (mFolderId != null){
					setFolderIdentifier(path, mWorkspaceId, mFolderId, mFod, bOnCMIS);
				}
				else
					path.setPath("/");
                Set<PathOrFolderIdJson> foldersPathOrId =new HashSet<>();
                foldersPathOrId.add(path);
                ListBulkFolderPermissionsJson listBulkFolderPermissionsJson =new ListBulkFolderPermissionsJson();
                listBulkFolderPermissionsJson.setRoomId(mWorkspaceId);
                listBulkFolderPermissionsJson.setFolderPathsOrIds(foldersPathOrId);
				result=apiClient.listFolderPermissionsBulk(listBulkFolderPermissionsJson);
			}
		} catch (ValnoroSDKException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private void ShowNotInherit(boolean bShow) {
		not_inherit_layout.setVisibility(bShow?View.VISIBLE:View.GONE);
	}


	/**
	 * Folders get the dialog with the subfolder choice; anything else gets a plain confirmation
	 * that runs the same task.
	 */
	private void inheritPermissions() {
		String title =null;
		if (mFod != null && mFod.isFolder()){
            mInheritPermissionsDialog = new InheritPermissionsDialog(this);
            mInheritPermissionsDialog.show();
            return;
        }
        title = getString(R.string.file_inherit_permissions_query);
		new AlertDialog.Builder(this)
		.setMessage(title)
		.setTitle(getString(R.string.inherit_file_actions_title))
		.setPositiveButton(getString(R.string.inherit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				new inheritPermissions().execute();
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.setCancelable(false)
		.show();
	}

	/**
	 * Runs only when mFod is set, since mFolderId is only ever taken from it. Folders draw the
	 * folder icon from role and capabilities into icon_ph; documents get an icon from name,
	 * content type and the own-permissions flag, mutated so changes to it are not shared with
	 * other uses of the same drawable.
	 */
	public void setFileIcon(boolean ownPermissions){
		if (mFolderId != null || mFod != null)
		{
			ImageView iv =(ImageView)findViewById(R.id.file_icon);
			if (mFod.isFolder()) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.icon_ph);
				String s = ((WDFolder) mFod).getFolderRole();
				ValnoroUtils.SetFolderIconResource(mContext, ll, ownPermissions, s,
						((WDFolder) mFod).getFolderCapabilities(), false , false);
				iv.setVisibility(View.GONE);
				ll.setVisibility(View.VISIBLE);
			} else {
				mFileIcon = ValnoroUtils.getIconResourceIDFromContentType(this, mFod.getFilename(), mFod.getContentType(),ownPermissions);
				Drawable iconDrawable = getResources().getDrawable(mFileIcon);
				iv.setImageDrawable(iconDrawable.mutate());
			}
		}
	}

	/**
	 * Collapsing the search item clears the filter through the SearchView.
	 */
	private void clearSearch() 
	{
		if ((mSearchView == null) || (mMenu == null))
			return;

		MenuItem searchMenuItem = mMenu.findItem(R.id.action_search);
	    searchMenuItem.collapseActionView();
	}

	/**
	 * Returns text only when the adapter exists and the search item is expanded with a non-empty
	 * query; otherwise null.
	 */
	public String getSearchText()
	{
		if ((mSearchView == null) ||
			(mMenu == null) ||
			(mListPermittedGroupsAdapter == null)		
		   )
		
		{
			return null;
		}
		
        MenuItem searchMenuItem = mMenu.findItem(R.id.action_search);

        if (!searchMenuItem.isActionViewExpanded())
            return null;

        CharSequence query = mSearchView.getQuery();
        if ((query == null) || (query.length() == 0))
            return null;
        
        return query.toString();
	}
	
	/**
	 * Off CMIS a folder is sent by guid when folder guids are supported and one is found,
	 * otherwise by id; on CMIS it is sent by its CMIS folder path. The full-path branch needs a
	 * null folder id off CMIS, which getPermissionDetailsJson never passes.
	 */
	private static void setFolderIdentifier(PathOrFolderIdJson path, Integer mWorkspaceId, Integer mFolderId, FolderOrDocument mFod, boolean bOnCMIS) {
		if (mFolderId != null && !bOnCMIS){
			if(ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null){
				String folderGuid = ValnoroUtils.getFolderGuidFromId(String.valueOf(mWorkspaceId), String.valueOf(mFolderId));
				if(folderGuid!=null)
					path.setFolderGuid(folderGuid);
				else
					path.setFolderId(mFolderId);
			}else
				path.setFolderId(mFolderId);
		}else if (bOnCMIS){
				path.setPath(mFod.getCmisFolder());
		}
		else path.setPath(mFod.getFullPath());
	}
	
	/**
	 * Returns true only when the server has group managers enabled and a workspace or folder
	 * grants GROUP_MANAGER without EDIT_PERMISSIONS. The folder checked is wdFile itself or a
	 * document's parent folder, read from the cache; either level alone can make the result true.
	 */
	public static boolean IsOnlyGroupManager(String workspaceDocKey, String workspaceId, FolderOrDocument wdFile)
	{


		Integer mWorkspaceId=null;
		// A workspace id that is not a number is used as the lookup key instead.
		if(workspaceId!=null)
		 try {
		 mWorkspaceId=Integer.valueOf(workspaceId);
			}catch (Exception e)
			{
				mWorkspaceId=null;
				workspaceDocKey=workspaceId;
			}
		String enabled = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS);		
		boolean onlyGroupManager = false;
		
		if (enabled != null)
		{
			// With no key, the numeric id as text is used; if the first lookup fails, the numeric
			// id is tried again.
			if((workspaceDocKey==null)||( workspaceDocKey.isEmpty()))
				workspaceDocKey=String.valueOf(mWorkspaceId);
			if ( (workspaceDocKey != null))
			{
		        WorkspaceInfoJson ws = ValnoroSingleton.getWorkspace(workspaceDocKey);
                if (ws==null&&mWorkspaceId!=null) {
                	workspaceDocKey=String.valueOf(mWorkspaceId);
                    ws=ValnoroSingleton.getWorkspace(workspaceDocKey);
                }
				if (ws == null)
				{
                    // CMIS workspaces are looked up through the CMIS helper; with no workspace
                    // info the method returns false without checking folders.
                    if (ValnoroSdkCmis.isWorkspaceCmis(workspaceDocKey))
                        ws = ValnoroSdkCmis.getWorkspace(workspaceDocKey);

                    if (ws == null)
                        return false;
                }
	
				if (ws.getRoomCapabilities().contains(WorkspaceCapabilityType.GROUP_MANAGER))
				{
					if (ws.getRoomCapabilities().contains(WorkspaceCapabilityType.EDIT_PERMISSIONS) == false)
                        onlyGroupManager = true;
				}
			}

			// The folder check can only turn the result to true, never back to false.
			if (wdFile != null)
			{
				WDFolder wdFolder = null;
				try
				{
					if (wdFile.isFolder() == false)
					{
						if (wdFile.getParentFolderId() != null)
						{
							FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(wdFile.getRoom(), wdFile.getParentFolderId().toString());
							wdFolder = new WDFolder(folderJson);
						}
					}
					else
						wdFolder = (WDFolder)wdFile;

					if (wdFolder != null && wdFolder.getFolderCapabilities()!=null && wdFolder.getFolderCapabilities().contains(WorkspaceCapabilityType.GROUP_MANAGER))
					{
					  if (wdFolder.getFolderCapabilities().contains(WorkspaceCapabilityType.EDIT_PERMISSIONS) == false)
						  onlyGroupManager = true;

					}

				}
				catch (Exception e)
				{
	                   WDLog.getLog().printStackTrace(e);
				}		
			}
		}
		return onlyGroupManager;
	}

	/**
	 * mWorkspace is tried first and the numeric id second, as in IsOnlyGroupManager.
	 */
	private void calcIsOnlyGroupManager()
	{
		mIsOnlyGroupManager = IsOnlyGroupManager(mWorkspace, mWorkspaceId != null ? String.valueOf(mWorkspaceId) : null, mFod);
	}

	public boolean getIsOnlyGroupManager()
	{
		return mIsOnlyGroupManager;
	}

}
