/*
 * Supplies recipient suggestions to a MultiAutoCompleteTextView by merging device contacts, read
 * through a CursorLoader, with addresses the server returns for the typed prefix, plus optional
 * workspace groups. Local addresses arrive in onLoadFinished and server addresses in
 * GetExchangeContactsTask; both go through combineAndSort, which publishes a new sorted list in
 * the volatile mCombinedAddresses that SendFilter reads on its worker thread. Each filter pass
 * cancels the previous fetch and starts a new one, and a successful fetch reruns the filter with
 * mFilterDueToServerResponse set so that rerun does not start another fetch. Addresses marked
 * through addressAdded and addressRemoved are hidden from suggestions, and a main-looper Handler
 * toggles the progress spinner.
 */
package com.valnoro.android.autocomplete.adapter;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.EnterEmailFragment;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.AutoCompleteGroupAdapter.WorkspaceEntityListItem;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter.AddUserItem;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.ExchangeContactDetail;
import com.valnoro.android.model.UserExchangeContacts;
import com.valnoro.android.model.WorkspaceEntity;
import com.valnoro.android.model.WorkspaceEntityList;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.ListUserPermittedEntitiesSuggestionsJson;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.PermittedEntitySuggestionJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * getCount, getItem and getView read only the last results published by SendFilter, not the full
 * address lists, so the dropdown changes only after a filter pass completes.
 */
public class AutoCompleteEmailAdapter extends AutoCompleteBaseAdapter implements
        LoaderManager.LoaderCallbacks<Cursor>, Filterable {

    /**
     * The same column name is used in the projection, the sort order and extractContactEmailList,
     * so all three stay consistent on both older and newer platform levels.
     */
    @SuppressLint("InlinedApi")
    public static final String CONTACT_NAME = Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.HONEYCOMB ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
            ContactsContract.Contacts.DISPLAY_NAME;

    /**
     * Never mutated in place; combineAndSort builds a fresh list and assigns it, and volatile lets
     * the filter worker thread and the task background thread see the new reference.
     */
    volatile List<ContactDetail> mCombinedAddresses = new ArrayList<ContactDetail>();

    private FragmentActivity mFragAct;

    /**
     * Contacts from the device; replaced wholesale by onLoadFinished or the first constructor.
     */
    private List<ContactDetail> mLocalAddresses;
    /**
     * Server results for the most recent prefix; replaced, not appended, by each successful
     * GetExchangeContactsTask.
     */
    private List<ContactDetail> mExchangeAddresses;
    private List<ContactDetail> mFilteredAddresses;
    /**
     * Kept in step with mFilteredItems in publishResults, which runs on the UI thread, so getCount
     * never reports more rows than the list holds.
     */
    private int mFilteredAddressesSize;
    /**
     * Mixes ContactDetail entries and WorkspaceEntityListItem group entries; contacts come first,
     * followed by groups.
     */
    private List<Object> mFilteredItems;

    private MultiAutoCompleteTextView mMactv;
    /**
     * Lazily built list that holds at most the single AllPermitedMembersUser; the checks for size
     * 1 rely on this.
     */
    private List <AddUserItem> mOneForAll;
    private List<WorkspaceEntityListItem> mGroupsOnly;
    /**
     * Replaced on the group task's background thread and read by the filter thread, hence
     * volatile.
     */
    private volatile List<WorkspaceEntityListItem> mAllPermittedGroups;
    private SendFilter mFilter;
    private Handler mHandlerProgress;
    private ProgressBar mProgressSpinner;
    private Activity mAct;
    /**
     * Set only by GetExchangeContactsTask right before it reruns the filter, and cleared by the
     * next performFiltering.
     */
    private boolean mFilterDueToServerResponse = false;
    /**
     * Once set, later fetch errors show no dialog, so at most one error dialog appears per
     * adapter.
     */
    private boolean mExchangeErrorOccured =false;

    private boolean mExchangeAPIEnabled = false;
    //to indicate whether we get emails from local/exchange or combination of both
    private boolean mFromExchange = true;
    /**
     * When true, distribution lists are left out of the server request, and local entries whose
     * email lacks "@" or "." are dropped.
     */
    private boolean mUsersOnly = false;
    private boolean mAddPermissionGroups = false;
    /**
     * mRoomId and mGUID are passed as they stand to getWorkspaceGroups.
     */
    private String mRoomId = null;
    private String mGUID = null;
    /**
     * Both are refreshed at the start of each background task; getAutoCompleteOptions reads
     * mAccount after doInBackground has set it.
     */
    private ValnoRoAPIClient mApiClient;
    private Account mAccount;

    private GetExchangeContactsTask mGetExContTask;
    private GetWorkspaceGroupsTask mGetGroupsTask;



    /**
     * A null exPolicy counts as server lookups disabled, so only the given local list is offered.
     */
    public AutoCompleteEmailAdapter(FragmentActivity act, int fragmentResourceId, List<ContactDetail> localAddr,
                                    MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, OrganizationExchangePolicyJson exPolicy){
        super(act, fragmentResourceId);
        mFragmentResourceId = fragmentResourceId;
        mAddPermissionGroups = false;
        init(act, mactv, progressSpinner, (exPolicy!=null? exPolicy.isUseAutoComplete():false));
        mLocalAddresses = localAddr;
        // mExchangeAddresses is still empty here, so the combined list is just the local addresses
        // sorted by email.
        combineAndSort();
        UpdateCaller();
    }

    /**
     * Passes the field's resource id so an activity that hosts several recipient fields can tell
     * which one is ready.
     */
    private void UpdateCaller(){
        if (mFragAct instanceof IDataLoaded){
            ((IDataLoaded)mFragAct).adapterDataLoaded(mFragmentResourceId);
        }
    }

    //if fromExchange set to false, we get autocomplete options directly from the server
    // instead of using GetExchangeContacts API
    public AutoCompleteEmailAdapter(FragmentActivity fir, int fragmentResourceId, MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, boolean enableExchangeAPI, boolean fromExchange) {
        // No local list is given here; contacts arrive only after initLoader leads to
        // onLoadFinished.
        super(fir, fragmentResourceId);
        mFragmentResourceId = fragmentResourceId;
        mFromExchange = fromExchange;
        mAddPermissionGroups = false;
        init(fir, mactv, progressSpinner, enableExchangeAPI);
    }

    /**
     * When addPermissionGroups is true, the group fetch starts right away.
     */
    public AutoCompleteEmailAdapter(FragmentActivity fir, int fragmentResourceId, MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, boolean enableExchangeAPI, boolean fromExchange, boolean addPermissionGroups, String roomId, String guid) {
        super(fir, fragmentResourceId);
        mFragmentResourceId = fragmentResourceId;
        mFromExchange = fromExchange;
        mAddPermissionGroups = false;
        mAddPermissionGroups = addPermissionGroups;
        // mProgressSpinner and mAct must be set before the group task runs, because its
        // onPreExecute, doInBackground and onPostExecute read them.
        mProgressSpinner = progressSpinner;
        mAct = fir;
        mGUID = guid;
        mRoomId= roomId;
        init(fir, mactv, progressSpinner, enableExchangeAPI);
        // Both lists are created before execute, because onPreExecute clears mAllPermittedGroups
        // and doInBackground appends to mGroupsOnly.
        if (mAddPermissionGroups) {
            mGroupsOnly = new ArrayList<WorkspaceEntityListItem>();
            mAllPermittedGroups = new ArrayList<WorkspaceEntityListItem>();
            mGetGroupsTask = new GetWorkspaceGroupsTask();
            mGetGroupsTask.execute();
        }
    }

    /**
     * Resets every address list and creates the filter; mFromExchange and mAddPermissionGroups are
     * left as the constructor set them.
     */
    protected void init(FragmentActivity frag, MultiAutoCompleteTextView mactv, final ProgressBar progressSpinner, boolean enableExchangeAPI) {
        // Bound to the main looper so the filter thread and the task threads can post spinner
        // changes safely; each message carries a ProgressState ordinal built by ProgressMessage.
        mHandlerProgress = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (ProgressMessage.isEnabled(msg)) {
                    progressSpinner.setVisibility(View.VISIBLE);
                }else{
                    progressSpinner.setVisibility(View.GONE);
                }

            }
        };
        // The spinner starts hidden, and each fetch task shows it only while a request is in
        // flight.
        progressSpinner.setVisibility(View.GONE);
        mExchangeAPIEnabled = enableExchangeAPI;

        mFragAct = frag;
        mLocalAddresses = new ArrayList<ContactDetail>();
        mExchangeAddresses = new ArrayList<ContactDetail>();
        mFilteredAddresses = new ArrayList<ContactDetail>();
        mFilteredItems = new ArrayList<Object>();

        mFilteredAddressesSize = 0;

        mMactv = mactv;

        mFilter = new SendFilter();
    }


    @Override
    public int getCount() {
        // Zero until the first filter pass publishes results.
        return mFilteredAddressesSize;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or beyond the published count return null.
        if(position < mFilteredAddressesSize)
        {
            Object obj =  mFilteredItems.get(position);
            if (obj instanceof WorkspaceEntityListItem){
                // Filter's default convertResultToString calls toString on the item, so returning
                // the name string makes a chosen group insert its autocomplete name into the
                // field.
                return ((WorkspaceEntityListItem)obj).getAutoCompleteName();
            }
            return mFilteredItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(mFilteredItems != null && position <= mFilteredItems.size())
        {
            // Reuses a recycled row when one is given, and inflates a new one only otherwise.
            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) mFragAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.composer_auto_complete_list_item, null);
            }
            TextView emailText = (TextView)convertView.findViewById(R.id.tvContactNameEmail);
            Object obj = mFilteredItems.get(position);
            if (obj instanceof ContactDetail ) {
                ContactDetail contactDetail = (ContactDetail) obj;
                emailText.setText(contactDetail.getDisplayName());
                ImageView icon = (ImageView)convertView.findViewById(R.id.imgContactIcon);
                // A distribution list takes precedence over an AD group; any other contact gets
                // the person icon.
                if (contactDetail.isDistributionList()){
                    icon.setImageResource(R.drawable.user_dl_24dp);
                }
                else {
                    if (contactDetail.getActiveDirectoryGroup() != null) {
                        icon.setImageResource(R.drawable.ad_group);
                    } else {
                        icon.setImageResource(R.drawable.wd_ic_person_black_24dp);
                    }
                }
            } else {
                // Any item that is not a ContactDetail is treated as a WorkspaceEntity; entity
                // types other than USER and ACTIVE_DIRECTORY_GROUP keep the group icon.
                WorkspaceEntity entityListItem = (WorkspaceEntity) obj;
                emailText.setText(entityListItem.getDisplayName());
                ImageView icon = (ImageView)convertView.findViewById(R.id.imgContactIcon);
                int imgId = R.drawable.wd_ic_group_black_24dp;
                switch (entityListItem.getEntityType()) {
                    case USER:
                        imgId =  R.drawable.wd_ic_person_black_24dp;
                        break;
                    case ACTIVE_DIRECTORY_GROUP:
                        imgId =  R.drawable.ad_group;
                        break;
                }
                icon.setImageResource(imgId);
            }
            return convertView;
        }
        return null;
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null when READ_CONTACTS has not been granted.
        return createNameEmailCursorLoader(mFragAct);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor emails) {
        // With a null cursor the local list stays empty, while server addresses are kept.
        mLocalAddresses.clear();
        if (emails != null) {
            mLocalAddresses = extractContactEmailList(emails);
        }

        // These notifications fire before recombining; the visible rows come from mFilteredItems
        // and do not change until the next filter pass.
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();

        combineAndSort();


        UpdateCaller();
    }

    static public List<ContactDetail> extractContactEmailList(Cursor emails){

        List<ContactDetail> contactDetails = new ArrayList<ContactDetail>();

        if (emails == null) {

            return contactDetails;
        }

        // On an empty cursor moveToFirst leaves isAfterLast true, so the loop never runs and an
        // empty list is returned.
        emails.moveToFirst();
        while (!emails.isAfterLast())
        {
            int emIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            int namIndex = emails.getColumnIndex(CONTACT_NAME);

            String email = emails.getString(emIndex);
            String name = emails.getString(namIndex);

            if (EmailChipTextWatcher.isValidEmail(email)&&(!contactDetails.contains(new ContactDetail(email, "")))) {
                if (email.equals(name)){
                    name = "";
                }
                ContactDetail cd = new ContactDetail(email, name);
                contactDetails.add(cd);
            }

            emails.moveToNext();
        }

        return contactDetails;

    }

    public static CursorLoader createNameEmailCursorLoader(Context frag) {
        Uri uriEmails = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, CONTACT_NAME, ContactsContract.CommonDataKinds.Email.DATA};
        // Keeps only contacts in visible groups that have a non-null, non-empty email; the result
        // is sorted by display name with localized collation.
        String where = "in_visible_group='1' AND " + ContactsContract.CommonDataKinds.Email.DATA + " IS NOT NULL AND " + ContactsContract.CommonDataKinds.Email.DATA + " != \"\" ";

        return ContextCompat.checkSelfPermission(frag, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? new CursorLoader(frag, uriEmails, projection, where, null, CONTACT_NAME + "  COLLATE LOCALIZED ASC") : null;
    }

    protected List<ContactDetail> convertToContactDetails(List<ExchangeContactDetail> contacts) {
        List<ContactDetail> res = new ArrayList<ContactDetail>();
        for (ExchangeContactDetail c: contacts) {
            // Each server contact becomes a ContactDetail with the second flag set true, as
            // getAutoCompleteOptions also does, and carries its distribution-list flag and AD
            // group guid.
            res.add(new ContactDetail(c.getName(),true, c.isDistributionList(),c.getActiveDirectoryGroupGuid()));
        }
        return res;
    }

    // Asks the server for permitted users (and distribution lists unless users only) matching the prefix
    protected List<ContactDetail> getAutoCompleteOptions(CharSequence prefix) {
        // Runs on GetExchangeContactsTask's background thread. It returns null when the call fails
        // or returns no items, and the caller counts that as no success.
        final List<ContactDetail> items = null;
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mFragAct, mAccount);
        ListUserPermittedEntitiesSuggestionsJson param = new ListUserPermittedEntitiesSuggestionsJson();

        // USER is always requested; DISTRIBUTION_LIST is added unless mUsersOnly is set, and
        // suggestions are limited to the user's own organization.
        HashSet<EntityType> entityTypeFilter = new HashSet<EntityType>();
        if (!mUsersOnly)
            entityTypeFilter.add(EntityType.DISTRIBUTION_LIST);
        entityTypeFilter.add(EntityType.USER);
        param.setEntityTypesToSuggest(entityTypeFilter);
        param.setShowOnlyFromMyOrg(true);
        param.setPrefix(prefix.toString());
        try {
            PagingItemListJson result = valnoRoApiManager.getWebOnlyApiClient().listUserPermittedEntitiesSuggestions(param);
            if (result != null && result.getItems() != null) {
                List<ContactDetail> contacts = new ArrayList<ContactDetail>();
                // getItems is untyped, so the list is cast through a raw List to read the
                // suggestion objects.
                for (PermittedEntitySuggestionJson sug: (List<PermittedEntitySuggestionJson>) (List) result.getItems()) {
                    contacts.add(new ContactDetail(sug.getAddress(), true, sug.getEntityType()==EntityType.DISTRIBUTION_LIST, null));
                }
                return contacts;
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return items;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * list swap happens only in publishResults.
     */
    private class SendFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Each keystroke cancels any unfinished fetch, so results for an older prefix are not
            // applied.
            if ((mGetExContTask != null) &&(!mGetExContTask.isCancelled())){
                mGetExContTask.cancel(true);
            }

            // Returns null for a null constraint or while filtering is disabled; publishResults
            // then keeps the previous items and only invalidates.
            if(constraint != null && !mFilteringDisabled)
            {

                //WantedContacts is all contacts from the phone book that
                //are already in the text field.
                //so that filtered results do not show them again.
                List<String> wantedContacts = null;

                // Addresses already entered in this field, supplied by the hosting activity, are
                // left out of suggestions.
                if(mFragAct instanceof EnterEmailFragment.IListPopUpHolder){
                    wantedContacts = ((EnterEmailFragment.IListPopUpHolder)mFragAct).getCurrentEmailList(mFragmentResourceId);
                }

                    // mGetExContTask is non-null whenever the flag is true, because only the task
                    // sets the flag. For example, typing "jo" starts a fetch; when it succeeds it
                    // calls filter("jo") with the flag set, and this pass clears the flag without
                    // refetching. If the text is "joh" by then, the prefixes differ and a new
                    // fetch starts.
                    if (mExchangeAPIEnabled) {
                        if (!mFilterDueToServerResponse
                                || !constraint.toString().equals(mGetExContTask.mPrefix.toString())) {//in case server returned more results
                            mFilterDueToServerResponse = false;
                            mGetExContTask = new GetExchangeContactsTask(constraint);
                            mGetExContTask.execute();
                        } else {
                            //reinit flag
                            mFilterDueToServerResponse = false;
                        }
                    }

                mFilteredAddresses.clear();
                List<Object> filteredItems = new ArrayList<Object>();
                // Copying the volatile reference keeps the whole loop on one list, even if
                // combineAndSort publishes a new one meanwhile.
                List<ContactDetail> combinedAddresses = mCombinedAddresses;

                String curStr;
                for(int i=0; i< combinedAddresses.size(); i++)
                {
                    ContactDetail curItem = combinedAddresses.get(i);
                    if(curItem.isSelected)
                    {
                        continue;
                    }

                    // if name == email we don't compare
                    curStr = curItem.getEmail();
                    if (!StringUtils.containsIgnoreCase(curStr, constraint.toString()))
                    {
                        curStr = curItem.getName();
                        // if name doesn't contains our sequence
                        if((curStr == null) || curStr.equals("")
                                || !StringUtils.containsIgnoreCase(curStr, constraint.toString())) {
                            continue;
                        }
                    }

                    if( mUsersOnly ){
                        String email = curItem.getEmail();
                        // Users-only mode keeps only addresses containing both "@" and ".", which
                        // drops entries such as distribution list names.
                        boolean isEmail = email != null && email.contains("@") && email.contains(".");
                        if(!isEmail){
                            continue;
                        }
                    }
                    if((wantedContacts!=null)&&wantedContacts.contains(curItem.getEmail())) {
                        continue;
                    }

                    mFilteredAddresses.add(curItem);
                    filteredItems.add(curItem);
                }

                // Groups are appended after every contact and matched only by name; selected
                // groups are skipped.
                if (mAddPermissionGroups) {
                    for (WorkspaceEntityListItem item: mAllPermittedGroups)
                    {
                        if (item.isSelected())
                        {
                            continue;
                        }
                        if (StringUtils.containsIgnoreCase(item.getName(), constraint.toString())) {
                            filteredItems.add(item);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                // The count includes group entries, so a query that matches only groups still
                // opens the dropdown.
                filterResults.count = filteredItems.size();

                return filterResults;
            }
            else{

                return null;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            if (results != null) {
                // The list and its size are updated together here on the UI thread, which keeps
                // getCount and getItem consistent.
                mFilteredItems = (List<Object>) results.values;
                mFilteredAddressesSize = mFilteredItems.size();
            }

            // The dropdown is forced open only when something matched; otherwise the adapter is
            // invalidated.
            if(results != null && results.count > 0)
            {
                notifyDataSetChanged();
                mMactv.showDropDown();
            }

            else{
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Called on the UI thread from the loader and on a task thread from GetExchangeContactsTask.
     * The sort is case-insensitive by email, and no duplicates are removed, so an address in both
     * sources appears twice.
     */
    private void combineAndSort() {
        List<ContactDetail> combined = new ArrayList<ContactDetail>(mLocalAddresses);

        combined.addAll(mExchangeAddresses);

        Collections.sort(combined, new Comparator<ContactDetail>() {
            @Override
            public int compare(ContactDetail lhs, ContactDetail rhs) {
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.getEmail(), rhs.getEmail());
            }
        });
        // Publishing by a single assignment means readers see either the old list or the complete
        // new one.
        mCombinedAddresses = combined;
    }

    @Override
    public void recycle()
    {
        // Only running tasks are cancelled; the activity references are then dropped so the
        // adapter no longer holds them.
        if ((mGetExContTask != null) && (mGetExContTask.getStatus() == AsyncTask.Status.RUNNING)){
            mGetExContTask.cancel(true);
        }

        mFragAct = null;
        if ((mGetGroupsTask != null) && (mGetGroupsTask.getStatus() == AsyncTask.Status.RUNNING)){
            mGetGroupsTask.cancel(true);
        }
        mAct= null;
    }

    /**
     * If the all-members option's display name matches, only that option is toggled and the method
     * returns. Otherwise every contact with exactly that email (case-sensitive) is marked, and so
     * is every group with that name.
     */
    private void findAddressAndSetSelected(String nameOrEmail, boolean selected) {
        if(mCombinedAddresses == null) {
            return;
        }
        if ((mOneForAll!=null) && (mOneForAll.size() == 1) && mOneForAll.get(0).getDisplayName().equals(nameOrEmail)) {
            mOneForAll.get(0).setIsSelected(selected);
            return;
        }

        for(ContactDetail curItem : mCombinedAddresses) {

            if(curItem.getEmail().equals(nameOrEmail)) {
                curItem.isSelected = selected;
            }
        }
        if (mAddPermissionGroups) {
            for(WorkspaceEntityListItem item : mAllPermittedGroups)
            {
                if(item.getName().equals(nameOrEmail))
                {
                    item.isSelected = selected;
                }
            }
        }
    }

    @Override
    public void addressAdded(String nameOrEmail) {
        findAddressAndSetSelected(nameOrEmail, true);
    }

    @Override
    public void addressRemoved(String nameOrEmail) {
        findAddressAndSetSelected(nameOrEmail, false);
    }

    @Override
    public List getItems() {
        // Only device contacts are returned, not server results or groups.
        return mLocalAddresses;
    }

    @Override
    public List<List<AddUserItem>> getExpandableItems() {
        return null;
    }

    @Override
    public List<String> getGroupTitles() {
        return null;
    }

    @Override
    public void disableFiltering(boolean disable) {
        mFilteringDisabled = disable;
    }

    @Override
    public HelpAddUserAdapter.AddUserItem getItemAt(int position) {
        return (AddUserItem) mFilteredItems.get(position);
    }

    @Override
    public void setUsersOnly(boolean usersOnly) {
        mUsersOnly = usersOnly;
    }

    /**
     * Builds the option once and keeps it, so its selection state persists across calls; each call
     * returns a new array holding that same item.
     */
    public Object[] getAllPermitedMembersOption() {
        if (mOneForAll == null) {
            mOneForAll = new ArrayList<AddUserItem>();
            mOneForAll.add(new AllPermitedMembersUser(mFragAct));
        }
        return mOneForAll.toArray();
    }

    @Override
    public boolean isAllPermitedUsersSelected() {
        // True only after the single option has been created and marked selected through
        // addressAdded.
        return ((mOneForAll!=null)&&(mOneForAll.size() == 1) && mOneForAll.get(0).isToAllPermitedMembers() && mOneForAll.get(0).isSelected());
    }


    /**
     * A pseudo-recipient meaning all permitted members; both of its names come from the same
     * string resource, and isToAllPermitedMembers is its only true type flag.
     */
    public class AllPermitedMembersUser implements HelpAddUserAdapter.AddUserItem {
        private boolean m_allPermitedMembersIsSelected;
        private Context mContext;
        public AllPermitedMembersUser(Context context) {
            m_allPermitedMembersIsSelected = false;
            mContext = context;

        }

        @Override
        public String getAutoCompleteName() {
            return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
        }

        @Override
        public boolean isDistributionList() {
            return false;
        }

        @Override
        public boolean isGroup() {
            return false;
        }

        @Override
        public boolean isToAllGroups() {
            return false;
        }

        @Override
        public boolean isExchangeContact() {
            return false;
        }

        @Override
        public boolean isToAllPermitedMembers() {
            return true;
        }

        @Override
        public boolean isSelected() {
            return m_allPermitedMembersIsSelected;
        }
        @Override
        public void setIsSelected(boolean is) {
            m_allPermitedMembersIsSelected = is;
        }

        @Override
        public String getDisplayName() {
            return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
        }



    }

    /**
     * Fetches server suggestions for one prefix of at least two characters, stores them in
     * mExchangeAddresses and recombines on the background thread, then reruns the filter on
     * success so the new matches appear.
     */
    private final class GetExchangeContactsTask extends AsyncTask<Void, Void, Boolean>{

        private int mError;
        private CharSequence mPrefix;

        public GetExchangeContactsTask(CharSequence prefix){
            mPrefix = prefix;
            // -1 means no error; reportError replaces it with a string resource id that
            // onPostExecute shows.
            mError = -1;
            // The constructor runs on the filter's worker thread; sending DISABLE first hides any
            // spinner a cancelled predecessor left showing.
            if (mHandlerProgress != null){
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
            }
        }

        @Override
        protected void onCancelled (Boolean result) {
            if (mHandlerProgress != null) {
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mHandlerProgress != null){
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
            }
            // Prefixes shorter than two characters stop here, because doInBackground returned
            // false without contacting the server.
            if (isCancelled() || (mPrefix.length()<2)){
                return;
            }
            // Assumes the host is a ComposerActivity. Close finishes the activity and continue
            // dismisses the dialog; after the first error, later failures are silent.
            if ((mError != -1)&& (!mExchangeErrorOccured)) {
                mExchangeErrorOccured = true;
                ((ComposerActivity)mFragAct).createYesNoDialog(R.string.composer_error_button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFragAct.finish();

                    }
                }, R.string.composer_error_button_continue, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }, R.string.composer_error_title, mError);
            }
            else if(result == true) {
                mFilterDueToServerResponse = true;
                // Reruns the filter with the same prefix, which now reads the new combined list
                // without starting another fetch.
                mFilter.filter(mPrefix);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mHandlerProgress != null){
                // The spinner shows only for prefixes of two or more characters; for example "j"
                // keeps it hidden and "jo" shows it.
                mHandlerProgress.sendMessage(ProgressMessage.build(mPrefix.length()>=2?ProgressState.ENABLE :ProgressState.DISABLE));
            }


        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean isSucceeded = false;
            try {


                if(mPrefix.length() < 2) {
                    isSucceeded = false;
                    return isSucceeded;
                }
                // The account and API client are looked up on every run, so a change of active
                // account applies to the next fetch.
                if (!isCancelled()) {
                    mAccount = ValnoRoAccountManager.getActiveAccount(mFragAct);
                    if (mAccount != null) {
                        mApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mFragAct, mAccount);
                    }
                }

                if ((isCancelled()) || (mApiClient == null)) {
                    return isSucceeded;
                }
                // mFromExchange selects between the contacts lookup and the permitted-entities
                // suggestion call.
                if (mFromExchange) {
                    UserExchangeContacts contacts = mApiClient.getExchangeContacts(mPrefix);

                    if ((contacts != null) &&
                            (contacts.getItems() != null) &&
                            (!isCancelled())) {

                         // Cancellation is checked after the call returns, so a stale response
                         // does not replace the addresses.
                         mExchangeAddresses =convertToContactDetails(contacts.getItems());
                         combineAndSort();
                         isSucceeded = true;

                    }
                }
                else{
                    List<ContactDetail> items = getAutoCompleteOptions(mPrefix);
                    if (items != null && !isCancelled()) {
                        mExchangeAddresses = items;
                        combineAndSort();
                        isSucceeded = true;
                    }
                }


            } catch (ValnoroNetworkException e) {
                reportError(e);
            } catch (ValnoRoAccountException e) {
                reportError(e);
            } catch (ValnoroServerException e) {
                // Counting a credentials error as success means no error dialog appears, and
                // onPostExecute reruns the filter over the list that is current.
                ResultCode errorCode = e.getResultCode();
                if (errorCode == ResultCode.CREDS_ERROR) {
                    //do nothing will be handled from general error handling mechanism
                    //, we just need to stop task from continuing
                    isSucceeded = true;
                }
                else {
                    reportError(e);
                }
            }
            return isSucceeded;
        }

        /**
         * Every reported failure maps to the same message id, so the dialog does not tell network,
         * account and server errors apart.
         */
        protected void reportError(Exception e){
            mError = R.string.composer_error_network_get_exchange;
            WDLog.getLog().printStackTrace(e);
        }
    }

    private static class ProgressMessage {
        /**
         * The state's ordinal goes in arg1, and isEnabled compares it with the ordinal of ENABLE.
         */
        public static Message build(ProgressState state) {
            Message msg = new Message();
            msg.arg1 = state.ordinal();
            return msg;
        }

        public static boolean isEnabled(Message msg) {
            return msg.arg1 == ProgressState.ENABLE.ordinal();
        }
    }

    private enum ProgressState {
        ENABLE,
        DISABLE
    }

    /**
     * Loads the room's workspace entities once, keeps those that are not users, sorts them by
     * display name and publishes them for filtering. Assumes mAct is a ComposerActivity for error
     * alerts and an IDataLoaded for the ready signal.
     */
    private final class GetWorkspaceGroupsTask extends AsyncTask<Void, Void, Boolean> {
        private int mError;

        public GetWorkspaceGroupsTask(){
            mError = -1;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            if (mProgressSpinner != null) {
                mProgressSpinner.setVisibility(View.GONE);
            }

            // An error is shown as an alert even though the spinner is already hidden; success and
            // error are reported independently.
            if (mError != -1) {
                ((ComposerActivity)mAct).postAlertMessage(mError,true);
            }

            if (success) {
                ((IDataLoaded) mAct).adapterDataLoaded(mFragmentResourceId);
                notifyDataSetChanged();
            }
        }



        @Override
        protected Boolean doInBackground(Void... params) {

            try{
                if (!isCancelled()){
                    mAccount = ValnoRoAccountManager.getActiveAccount(mAct);
                    if (mAccount != null){
                        mApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mAct,mAccount );
                    }
                }


                if ((!isCancelled()) && (mApiClient != null)) {

                    WorkspaceEntityList groups = mApiClient.getWorkspaceGroups(mRoomId, mGUID);
                    if (groups != null ) {
                        List<WorkspaceEntity> items = groups.getItems();
                        if (items != null) {
                            for (WorkspaceEntity g : items) {
                                // Every entity type other than USER is kept, so the group list
                                // holds groups of every non-user kind.
                                if (g.getEntityType() != Consts.RoomEntityType.USER) {
                                    WorkspaceEntityListItem groupListItem = new WorkspaceEntityListItem(g);
                                    mGroupsOnly.add(groupListItem);
                                }
                            }
                            Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
                        }
                        Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
                    }
                    if ((!isCancelled()) && (mGroupsOnly != null)) {
                        // A fresh copy replaces the volatile reference, so a filter pass still
                        // iterating the old list is unaffected.
                        mAllPermittedGroups = new ArrayList<WorkspaceEntityListItem>(mGroupsOnly);
                        return true;
                    }
                }
            } catch (ValnoroNetworkException e) {
                // Network, account and server failures all set the same message and leave the task
                // returning false.
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoRoAccountException e) {
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            }
            catch (ValnoroServerException e) {
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so filtering offers no groups while a
            // load is in progress.
            mAllPermittedGroups.clear();
            if (mProgressSpinner != null ) {
                mProgressSpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initLoader(int fromId) {
        // Registers this adapter as the callbacks for the caller's loader id, which leads to
        // onCreateLoader and then onLoadFinished with the contacts cursor.
        mFragAct.getSupportLoaderManager().initLoader(fromId,  null, this);
    }

    private class WorkspaceAlphebeticalComparator implements Comparator<WorkspaceEntityListItem> {
        @Override
        public int compare(WorkspaceEntityListItem item1, WorkspaceEntityListItem item2) {
            // Sorts groups case-insensitively by display name.
            return item1.getDisplayName().compareToIgnoreCase(item2.getDisplayName());
        }
    }
}
