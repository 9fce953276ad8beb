/*
 * Shows the members of one named group in a room, lets the user filter them by text, remove a
 * member, send a member a message and switch a user's group-manager role. Intent extras name the
 * room and group, then refreshContent starts JSONParse, which fetches the group into the shared
 * mRoomEntityJson and rebuilds the list adapter from it. prepareGroupActionDialog wires a member's
 * action dialog, and getMemberType reads the same mRoomEntityJson, so member actions depend on a
 * finished load. DeleteTask and UpdateGroupManager send one change each and call refreshContent on
 * success, which rebuilds the list from fresh server data.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.ListPermittedGroupMembersAdapter;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.EditManagersOnGroupJson;
import com.valnoro.api.sdk.json.GetGroupInfoJson;
import com.valnoro.api.sdk.json.MembersJson;
import com.valnoro.api.sdk.json.RemoveMembersFromGroupJson;
import com.valnoro.api.sdk.json.RoomEntityJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is the query listener of the SearchView it builds in onCreateOptionsMenu; filtering
 * follows text changes only, and submitting adds nothing.
 */
public class ListPermittedGroupMembersActivity extends AbstractBaseRoboSherlockFragmentActivity implements SearchView.OnQueryTextListener {
    private Account mAccount;
    /**
     * Written by JSONParse on a background thread and read on the UI thread by getMemberType and
     * JSONParse.onPostExecute; null until the first successful load and replaced on each later
     * one.
     */
    private RoomEntityJson mRoomEntityJson;
    private String mGroupName;
    /**
     * Taken from the "room_id" extra; Bundle.getInt gives 0 when that key is absent.
     */
    private Integer mRoomId;
    private FolderOrDocument mFod;
    private SearchView mSearchView;
    /**
     * True only when the screen opened with a search text; while set, collapsing the search
     * returns the query to the caller instead of just closing the field.
     */
    private boolean mStartedInSearchMode;
    /**
     * Applied once after the first load and then cleared, so later refreshes do not reapply it.
     */
    private String mSearchText;
    /**
     * Assigned only on the first onCreateOptionsMenu call; a non-null value also means mSearchView
     * has been built.
     */
    private Menu mMenu = null;
    /**
     * Shared between tasks: DeleteTask creates and shows it, JSONParse dismisses and clears it
     * when the reload after a successful delete ends, and DeleteTask dismisses it itself only on
     * failure.
     */
    private ProgressDialog mDeleteSpinner;
    /**
     * Null until the first load completes; JSONParse uses that to decide whether to show its
     * spinner, and the search and switch handlers use it as a guard.
     */
    private ListPermittedGroupMembersAdapter mListPermittedGroupMembersAdapter = null;
    /**
     * True when the server reports a GROUP_MANAGERS value; it gates listing managers, detecting
     * the GROUP_MANAGER type and showing the manager switch.
     */
    private boolean mSupportGroupManagers = false;
    /**
     * From the "only_group_manager" extra; when true the manager switch and message action are
     * hidden and the flag is forwarded to the add-member screen.
     */
    private boolean mIsOnlyGroupManager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        setContentView(R.layout.list_permitted_group_members_layout);
        TextView groupName = (TextView) findViewById(R.id.group_name);
        ImageView groupIcon = (ImageView) findViewById(R.id.group_icon);
        mAccount = ValnoRoAccountManager.getActiveAccount(this);

        mDeleteSpinner = null;
        final Intent intent = getIntent();

        // Without extras nothing identifies the group, so the screen closes before reading any
        // value.
        if (intent.getExtras() == null) {
            finish();
            return;
        }

        mGroupName = intent.getExtras().getString("title");
        mRoomId = intent.getExtras().getInt("room_id");
        mFod = (FolderOrDocument) intent.getExtras().get("document_detail");
        mIsOnlyGroupManager = intent.getExtras().getBoolean("only_group_manager");
        mSearchText = intent.getExtras().getString("extra_search_text");
        groupName.setText(mGroupName);
        groupIcon.setImageResource(R.drawable.permissions_group);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.group_members);
        // Set before the first refreshContent because both JSONParse and getMemberType read it.
        mSupportGroupManagers = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) != null;

        refreshContent();
    }


    @Override
    public void refreshContent() {
        // Hides any earlier no-results message before the background load; the list itself is only
        // rebuilt when the load finishes.
        TextView noResults = (TextView) findViewById(R.id.no_search_results);
        noResults.setVisibility(View.GONE);
        new JSONParse().execute();
    }


    /**
     * Tags all four controls of the given dialog with the member name so the shared click listener
     * and the switch handler know which member to act on, then shows the dialog. Calls
     * getMemberType, so mRoomEntityJson must already be loaded.
     */
    public void prepareGroupActionDialog(final String member, Dialog groupActionContextMenu) {
        LinearLayout sendMessage = (LinearLayout) groupActionContextMenu.findViewById(R.id.permissions_group_message);
        LinearLayout deleteEntry = (LinearLayout) groupActionContextMenu.findViewById(R.id.permissions_delete_group);
        LinearLayout switchGroupManager = (LinearLayout) groupActionContextMenu.findViewById(R.id.permissions_manager_group);
        final SwitchCompat permissionGroupManagerSwitch = (SwitchCompat) groupActionContextMenu.findViewById(R.id.permissions_manager_group_switch);

        sendMessage.setTag(member);
        deleteEntry.setTag(member);
        switchGroupManager.setTag(member);
        permissionGroupManagerSwitch.setTag(member);

        sendMessage.setOnClickListener(mGroupMemberActiomClickListener);
        deleteEntry.setOnClickListener(mGroupMemberActiomClickListener);
        // Compared ignoring case, so a group named "administrators" also counts.
        final boolean isAdminGroup = mGroupName.equalsIgnoreCase("Administrators");
        EntityType memberType = getMemberType(member);

        // The switch shows only when all hold: the server supports managers, the caller is not
        // only a group manager, the group is not Administrators, and the member resolves to USER
        // or GROUP_MANAGER. A distribution list or directory group member therefore never gets it.
        if (!mSupportGroupManagers || mIsOnlyGroupManager || isAdminGroup || (!memberType.name().equals("USER") && !memberType.name().equals("GROUP_MANAGER"))) {
            switchGroupManager.setVisibility(View.GONE);
        } else {
            // The starting position mirrors the current role and is set before the listener is
            // attached, so it does not trigger an update.
            permissionGroupManagerSwitch.setChecked(getMemberType(member) == EntityType.GROUP_MANAGER);
            permissionGroupManagerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Detaching the listener first makes the first flip the only one acted on;
                    // later flips in the same dialog send nothing.
                    permissionGroupManagerSwitch.setOnCheckedChangeListener(null);
                    if (mListPermittedGroupMembersAdapter == null) {
                        return;
                    }
                    final String member = (String) buttonView.getTag();
                    // The Handler is created on the UI thread, so after 1000 ms the runnable runs
                    // there, closes the dialog and starts the update with the captured isChecked
                    // value: true promotes, false demotes.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mListPermittedGroupMembersAdapter != null && mListPermittedGroupMembersAdapter.getContextMenuDialog() != null) {
                                mListPermittedGroupMembersAdapter.getContextMenuDialog().dismiss();
                            }
                            // THREAD_POOL_EXECUTOR runs this task alongside others instead of
                            // queueing it behind them on AsyncTask's default serial executor.
                            new UpdateGroupManager(member, isChecked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 1000);

                }
            });
        }

        if (mIsOnlyGroupManager) {
            sendMessage.setVisibility(View.GONE);
        }

        groupActionContextMenu.show();
    }

    /**
     * Does nothing until the menu and SearchView exist. It expands the search item, fills in the
     * query, drops focus from the field, and calls onQueryTextChange directly so the filter and
     * no-results message are applied whether or not setQuery notified the listener.
     */
    private void setSearch(String query) {
        if (mSearchView == null || mMenu == null) {
            return;
        }

        final MenuItem search = mMenu.findItem(R.id.action_search);
        search.expandActionView();
        search.getActionView().requestFocus();
        mSearchView.setQuery(query, true);
        mSearchView.clearFocus();
        onQueryTextChange(query);
    }

    private boolean hasActiveSearch() {
        if (mSearchView == null || mMenu == null) {
            return false;
        }

        final MenuItem search = mMenu.findItem(R.id.action_search);
        CharSequence query = mSearchView.getQuery();

        // True only when the search item is expanded and its query is non-empty; an expanded but
        // empty field counts as no search.
        return search.isActionViewExpanded() && query != null && query.length() > 0;
    }


    /**
     * Checks the lists in a fixed order: managers (only when supported), users, distribution
     * lists, directory group GUIDs, and the first match wins. A name found in both managers and
     * users is GROUP_MANAGER, and an unmatched name or a group with neither list falls back to
     * USER.
     */
    public EntityType getMemberType(String member) {
        MembersJson defaultMembers = mRoomEntityJson.getMembers();
        MembersJson managers = mRoomEntityJson.getManagers();
        if (defaultMembers == null && managers == null) {
            return EntityType.USER;
        }
        if (mSupportGroupManagers && managers != null && managers.getUserMembers() != null) {
            for (String aManager : managers.getUserMembers()) {
                if (aManager.equals(member)) {
                    return EntityType.GROUP_MANAGER;
                }
            }
        }
        if (defaultMembers.getUserMembers() != null) {
            for (String user : defaultMembers.getUserMembers()) {
                if (user.equals(member)) {
                    return EntityType.USER;
                }
            }
        }
        if (defaultMembers.getDistributionListMembers() != null) {
            for (String user : defaultMembers.getDistributionListMembers()) {
                if (user.equals(member)) {
                    return EntityType.DISTRIBUTION_LIST;
                }
            }
        }

        if (defaultMembers.getActiveDirectoryGroupsMembersGuids() != null) {
            Set<String> tmp = defaultMembers.getActiveDirectoryGroupsMembersGuids();
            for (String user : tmp) {
                if (user.equals(member)) {
                    return EntityType.ACTIVE_DIRECTORY_GROUP;
                }
            }
        }
        return EntityType.USER;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        TextView noResults = (TextView) findViewById(R.id.no_search_results);
        noResults.setVisibility(View.GONE);
        // The adapter is created when the first group load completes; until then there is nothing to filter.
        if (mListPermittedGroupMembersAdapter == null) {
            return false;
        }
        // The count is read after filtering, so it is the filtered size: a query "zz" matching
        // nobody gives 0 and shows the message with "zz" in it.
        mListPermittedGroupMembersAdapter.filter(newText);

        if (0 == mListPermittedGroupMembersAdapter.getCount()) {
            noResults.setVisibility(View.VISIBLE);
            noResults.setText(getString(R.string.search_no_results, newText));
        }
        // Returning false leaves the SearchView's own handling of the change in place.
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Nothing extra on submit, since filtering already followed each text change.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add:
                // The add screen gets the same room, group and only-group-manager flag; on return,
                // onResume reloads this list.
                Intent intent = new Intent(this, PermittedGroupAddMemberActivity.class);
                intent.putExtra("room_id", mRoomId);
                intent.putExtra("title", mGroupName);
                intent.putExtra("only_group_manager", mIsOnlyGroupManager);

                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        // The menu is cleared and re-inflated on every call, while the SearchView and its expand
        // listener are built only the first time.
        menu.clear();
        menuInflater.inflate(R.menu.list_permitted_group_members_menu, menu);

        if (mMenu == null) {
            mMenu = menu;
            final SearchView searchView = new SearchView(this);
            searchView.setQueryHint(getString(R.string.search));
            searchView.setOnQueryTextListener(this);
            mSearchView = searchView;
            final MenuItem search = menu.findItem(R.id.action_search);
            // Collapse-action-view lets the item expand into the SearchView and collapse back to
            // an icon.
            search.setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setOnActionExpandListener(search, new MenuItemCompat.OnActionExpandListener() {
                // return the query to the caller when the search is closed.
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // When the screen opened with a search text and a query is still entered,
                    // collapsing sends the current query back as a RESULT_OK extra and finishes;
                    // returning false skips the collapse since the screen is closing. Otherwise
                    // true lets it collapse normally.
                    if (mStartedInSearchMode && hasActiveSearch()) {
                        mStartedInSearchMode = false;

                        Intent intent = new Intent();
                        intent.putExtra("extra_search_text", mSearchView.getQuery().toString());

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made on other screens, such as members added in
        // the add screen.
        refreshContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removes one member: onPreExecute shows a blocking spinner, doInBackground sends the remove
     * request, and onPostExecute reloads the list on success or closes the spinner on failure.
     */
    class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private Account mAccount;
        private String mUserName;
        private EntityType mEntityType;
        /**
         * Stays -1 unless the SDK throws ValnoroSDKException.
         */
        private int errorCode = -1;

        public DeleteTask(String userName, EntityType entityType) {

            super();
            mUserName = userName;
            mEntityType = entityType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDeleteSpinner = new ProgressDialog(ListPermittedGroupMembersActivity.this);
            Resources res = getResources();
            String spinnerTitle = res.getString(R.string.delete_group_members);
            mDeleteSpinner.setTitle(spinnerTitle);
            mDeleteSpinner.setMessage(res
                    .getString(R.string.delete_group_member_spinner_body_text));
            mDeleteSpinner.setIndeterminate(true);
            mDeleteSpinner.setCancelable(false);
            // The account is read on the UI thread before the background work; this field shadows
            // the activity's own mAccount.
            mAccount = ValnoRoAccountManager.getActiveAccount(ListPermittedGroupMembersActivity.this);
            mDeleteSpinner.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A task cancelled before it starts sends no request and counts as a failure.
            if (isCancelled()) {
                return false;
            }
            try {
                final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupMembersActivity.this, mAccount);

                try {

                    RemoveMembersFromGroupJson removeMembersFromGroupJson = new RemoveMembersFromGroupJson();
                    removeMembersFromGroupJson.setRoomId(mRoomId);
                    removeMembersFromGroupJson.setGroupName(mGroupName);
                    MembersJson members = new MembersJson();
                    List<String> user = new ArrayList<String>();
                    user.add(mUserName);
                    // Only the list matching the member's type is filled, so the request names one
                    // entry; a GROUP_MANAGER is removed through the user list. For
                    // ACTIVE_DIRECTORY_GROUP the GUID goes into a one-element set instead.
                    if (mEntityType == EntityType.USER || mEntityType == EntityType.GROUP_MANAGER) {
                        members.setUserMembers(user);
                    }

                    if (mEntityType == EntityType.DISTRIBUTION_LIST) {
                        members.setDistributionListMembers(user);
                    }
                    if (mEntityType == EntityType.ACTIVE_DIRECTORY_GROUP) {
                        Set<String> guids = new HashSet<String>(1);
                        guids.add(mUserName);
                        members.setActiveDirectoryGroupsMembersGuids(guids);
                    }
                    removeMembersFromGroupJson.setMembers(members);

                    valnoRoApiManager.getWebOnlyApiClient().removeMembersFromGroup(removeMembersFromGroupJson);

                } catch (ValnoroSDKException e) {
                    errorCode = e.getErrorCode();
                    return false;
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result != null && result) {
                // The spinner stays up here; JSONParse dismisses it when the reload finishes.
                refreshContent();
            } else {
                mDeleteSpinner.dismiss();
                // Only error code 374 gets its own toast; any other failure just closes the
                // spinner.
                if (errorCode == 374) {
                    Toast.makeText(ListPermittedGroupMembersActivity.this, getString(R.string.delete_group_member_error_last_admin), Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    /**
     * Shared by the message and delete rows of every member dialog. The member comes from the
     * view's tag, and its type is looked up first so a delete targets the right list; the dialog
     * is closed after either action.
     */
    private View.OnClickListener mGroupMemberActiomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            String memberName = (String) v.getTag();
            final EntityType memberType = getMemberType(memberName);
            switch (v.getId()) {
                case R.id.permissions_delete_group:
                    handleDeleteOperation(memberName, memberType);
                    break;
                case R.id.permissions_group_message:
                    handlePermissionMessage(memberName);
                    break;
            }
            mListPermittedGroupMembersAdapter.getContextMenuDialog().dismiss();
        }
    };

    private void handlePermissionMessage(String member) {
        final Intent intent = new Intent(this, SendMessageActivity.class);
        // The room id is sent as a string, and the member name serves as both entity and address
        // with the type fixed to "USER".
        intent.putExtra("workspace", mRoomId.toString());
        intent.putExtra("document_details", mFod);
        intent.putExtra("permission_entity", member);
        intent.putExtra("permission_entity_address", member);
        intent.putExtra("enterprise_type", "USER");
        startActivity(intent);
    }

    /**
     * The confirmation cannot be dismissed by tapping outside; only Delete starts a DeleteTask,
     * and Cancel just closes it.
     */
    private void handleDeleteOperation(final String userName, final EntityType entityType) {
        final String message = getString(R.string.confirm_group_member_deletion_message, userName);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.confirm_deletion_title))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        new DeleteTask(userName, entityType).execute();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(false).show();
    }


    /**
     * Fetches the group's data into mRoomEntityJson and rebuilds the list and search state from
     * it.
     */
    private class JSONParse extends AsyncTask<String, String, Boolean> {
        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mSpinner = new ProgressDialog(ListPermittedGroupMembersActivity.this);

                Resources res = getResources();
                String spinnerTitle = res.getString(R.string.loading_group_members);
                mSpinner.setTitle(spinnerTitle);
                mSpinner.setMessage(res
                        .getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                // The spinner shows only on the first load, when no adapter exists; later
                // refreshes from onResume, a delete or a role change run without it.
                if (mListPermittedGroupMembersAdapter == null) { //show spinner for first loading
                    if (mDeleteSpinner != null) {
                        mDeleteSpinner.dismiss();
                        mDeleteSpinner = null;
                    }
                    mSpinner.show();
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {
            final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupMembersActivity.this, mAccount);
            try {
                GetGroupInfoJson getGroupInfoJsonIn = new GetGroupInfoJson();
                getGroupInfoJsonIn.setRoomId(mRoomId);
                getGroupInfoJsonIn.setGroupName(mGroupName);
                // If the call throws, the field keeps its previous value and onPostExecute runs
                // with that.
                mRoomEntityJson = valnoRoApiManager.getWebOnlyApiClient().getGroupInfo(getGroupInfoJsonIn);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            try {
                // Closes the spinner a successful DeleteTask left open.
                if (mDeleteSpinner != null) {
                    mDeleteSpinner.dismiss();
                    mDeleteSpinner = null;
                }
                mSpinner.dismiss();

                // Nothing is shown until group data exists.
                if (mRoomEntityJson == null) {
                    return;
                }
                ListView permittedEntitiesList = (ListView) findViewById(R.id.permitted_entities_list);
                MembersJson defaultMembers = mRoomEntityJson.getMembers();
                MembersJson managers = mRoomEntityJson.getManagers();

                // Builds the displayed list in order: managers, users not already listed,
                // distribution lists, directory group GUIDs. With managers supported, managers
                // [ann], users [ann, bob], lists [dl1] and GUIDs [g1] give [ann, bob, dl1, g1].
                List<String> workspaceObjects = new ArrayList<String>();
                if (mSupportGroupManagers && managers != null && managers.getUserMembers() != null && managers.getUserMembers().size() > 0) {
                    workspaceObjects.addAll(managers.getUserMembers());
                }
                if (defaultMembers.getUserMembers() != null && defaultMembers.getUserMembers().size() > 0) {
                    for (String e : defaultMembers.getUserMembers()) {
                        if (workspaceObjects.contains(e)) {
                            continue;
                        }
                        workspaceObjects.add(e);
                    }
                }

                if (defaultMembers.getDistributionListMembers() != null && defaultMembers.getDistributionListMembers().size() > 0) {
                    workspaceObjects.addAll(defaultMembers.getDistributionListMembers());
                }

                if (defaultMembers.getActiveDirectoryGroupsMembersGuids() != null && defaultMembers.getActiveDirectoryGroupsMembersGuids().size() > 0) {
                    // The GUID set is copied into a list, so these entries follow the set's
                    // iteration order.
                    workspaceObjects.addAll(new ArrayList<String>(defaultMembers.getActiveDirectoryGroupsMembersGuids()));
                }
                // A new adapter is made on every load, replacing the old one and any filter on it,
                // which is why the active query is reapplied below.
                mListPermittedGroupMembersAdapter = new ListPermittedGroupMembersAdapter(ListPermittedGroupMembersActivity.this, workspaceObjects, mRoomId, mGroupName);
                permittedEntitiesList.setAdapter(mListPermittedGroupMembersAdapter);

                // A starting search text is applied once, after the adapter exists, and marks
                // search mode; otherwise an active query is re-run against the new adapter.
                if (mSearchText != null) {
                    setSearch(mSearchText);
                    mStartedInSearchMode = true;
                    mSearchText = null;

                } else if (hasActiveSearch()) {
                    onQueryTextChange(mSearchView.getQuery().toString());
                }

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    /**
     * Promotes or demotes one member as group manager, with a blocking spinner during the request,
     * then reloads on success or shows a generic error toast.
     */
    private class UpdateGroupManager extends AsyncTask<Void, String, Boolean> {
        String mMember;
        boolean mTurnToManager = false;
        private ProgressDialog mSpinner;

        public UpdateGroupManager(String member, boolean turnToManager) {
            super();
            mMember = member;
            mTurnToManager = turnToManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner = new ProgressDialog(ListPermittedGroupMembersActivity.this);

            Resources res = getResources();
            String spinnerTitle = res.getString(R.string.make_group_manager_title);
            mSpinner.setTitle(spinnerTitle);
            mSpinner.setMessage(res.getString(R.string.make_group_manager_msg));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);

            mAccount = ValnoRoAccountManager.getActiveAccount(ListPermittedGroupMembersActivity.this);
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupMembersActivity.this, mAccount);
                EditManagersOnGroupJson editManagersOnGroupJson = new EditManagersOnGroupJson();
                editManagersOnGroupJson.setGroupName(mGroupName);
                // True promotes and false demotes the single user in the list below.
                editManagersOnGroupJson.setManager(mTurnToManager);
                editManagersOnGroupJson.setRoomId(mRoomId);
                List<String> userList = new ArrayList<String>();
                userList.add(mMember);
                editManagersOnGroupJson.setUsers(userList);
                valnoRoApiManager.getWebOnlyApiClient().editManagersToGroup(editManagersOnGroupJson);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            try {
                // Dismissing is wrapped so a failure there still lets the result be handled.
                mSpinner.dismiss();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            // doInBackground returns only true or false here, so unboxing the result is sound.
            if (result) {
                refreshContent();
            } else {
                Toast.makeText(ListPermittedGroupMembersActivity.this, R.string.unknown_error_message, Toast.LENGTH_LONG).show();
            }
        }

    }


}
