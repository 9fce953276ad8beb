/*
 * Supplies the drop-down entries for a MultiAutoCompleteTextView where the user types recipients,
 * merging device contacts with contacts fetched from the server for the typed prefix. Device
 * contacts arrive through a cursor loader into mLocalAddresses, server results reach
 * mExchangeAddresses from a GetContactsTask, and combineAndSort merges both into
 * mCombinedAddresses, which SendFilter scans on each filter pass. When a fetch succeeds, its
 * onPostExecute sets mFilterDueToServerResponse and refilters with the same prefix, so that second
 * pass reuses the fresh data instead of starting another fetch. When group adding is enabled, a
 * GetWorkspaceGroupsTask loads permitted groups once and SendFilter appends unselected matching
 * groups after the contacts. A Handler on the main looper lets background threads show or hide the
 * progress spinner.
 */
package com.valnoro.android.autocomplete.adapter;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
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
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class AutoCompleteCommentsEmailAdapter extends AutoCompleteBaseAdapter implements LoaderManager.LoaderCallbacks<Cursor>, Filterable{
	/**
	 * Used only when a filter pass matched nothing, to decide whether the typed text itself is a
	 * complete address that can be offered as a new contact.
	 */
	private static final String EMAIL_REGEX = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";

	/**
	 * Owner activity that provides the loader manager, the layout inflater and the context for
	 * server calls; recycle sets it to null.
	 */
	private FragmentActivity mFragAct;

	/**
	 * Created lazily by getAllPermitedMembersOption with exactly one AllPermitedMembersUser;
	 * findAddressAndSetSelected and isAllPermitedUsersSelected rely on that size of one.
	 */
	private List<HelpAddUserAdapter.AddUserItem> mOneForAll;

	// The list of local contact addresses.
	private List<ContactDetail> mLocalAddresses;

	// The list of exchange addresses retrieved from the server based on the
	// filter (that the user typed).
	private List<ContactDetail> mExchangeAddresses;

	// Holds items which are already filtered according to user input and
	// local+exchange connectors results.
	private List<ContactDetail> mFilteredAddresses;

	/**
	 * Drop-down rows in display order: ContactDetail objects, then WorkspaceEntityListItem groups
	 * when group adding is on. publishResults replaces the whole list rather than editing it.
	 */
	private List<Object> mFilteredItems;

	/**
	 * Count reported by getCount; publishResults sets it together with mFilteredItems, so getItem
	 * can bound-check against it.
	 */
	private int mFilteredAddressesSize;
	private SendFilter mFilter;

	private MultiAutoCompleteTextView mMactv;

	private ValnoRoAPIClient mApiClient;
	private Account mAccount;
	/**
	 * Latest server fetch. Each filter pass cancels it before possibly starting a new one, and its
	 * mPrefix tells whether a pass was triggered by that fetch's own result.
	 */
	private GetContactsTask mGetContTask;

	/**
	 * Sorted merge of local and server contacts. combineAndSort replaces the reference, sometimes
	 * from a background thread; the selected flags set by findAddressAndSetSelected live on these
	 * ContactDetail objects.
	 */
	List<ContactDetail> mCombinedAddresses = new ArrayList<ContactDetail>();

	/**
	 * Set only in GetContactsTask.onPostExecute right before it refilters. performFiltering clears
	 * it on every pass, so only that one follow-up pass skips a new fetch.
	 */
	private boolean mFilterDueToServerResponse = false;
	/**
	 * Once set, later fetch errors show no toast for the rest of this adapter's life; nothing
	 * shown resets it.
	 */
	private boolean mExchangeErrorOccured = false;
	private boolean mExchangeAPIEnabled = false;
	/**
	 * Chooses getExchangeContacts (true, the default) or getAutoCompleteOptions (false) in
	 * GetContactsTask.doInBackground.
	 */
	private boolean mFromExchange = true;
	/**
	 * When set, contacts whose email is null or lacks either '@' or '.' are dropped from filter
	 * results.
	 */
	private boolean mUsersOnly = false;

	private List<AutoCompleteGroupAdapter.WorkspaceEntityListItem> mGroupsOnly;

	private boolean mAddPermissionGroups = false;
	private String mRoomId = null;
	private String mGUID = null;
	/**
	 * Leading '@' is stripped from the filter prefix only when this is TRUE; null and FALSE keep
	 * it.
	 */
	private Boolean mRemoveShtrudelAtStart = null;


	/**
	 * Groups offered in the drop-down, copied from mGroupsOnly by GetWorkspaceGroupsTask; created
	 * only when group adding is enabled.
	 */
	private List<AutoCompleteGroupAdapter.WorkspaceEntityListItem> mAllPermittedGroups;
	private Activity mAct;
	private GetWorkspaceGroupsTask mGetGroupsTask;
	private android.widget.ProgressBar mProgressSpinner;

	/**
	 * Bound to the main looper so spinner visibility changes run on the UI thread even when the
	 * message comes from the filter thread or doInBackground.
	 */
	private Handler mHandlerProgress;

    /**
     * Display-name column used in the loader projection, as the loader's sort key, and by
     * extractContactEmailList to locate the name column.
     */
    @SuppressLint("InlinedApi")
	public static final String CONTACT_NAME = 	(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
			(android.provider.ContactsContract.Contacts.DISPLAY_NAME) :
			((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) ?
					"display_name" :
					"display_name");
	
	/**
	 * Registers the cursor loader under mFragmentResourceId; local contacts appear only once
	 * onLoadFinished runs. No groups are loaded, as mAddPermissionGroups stays false.
	 */
	public AutoCompleteCommentsEmailAdapter(FragmentActivity c, int fragmentResourceId, MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, boolean exchangeAPIEnabled,
			boolean fromExchange){
		super(c, fragmentResourceId);
		this.mFragmentResourceId=fragmentResourceId;
		mFromExchange = fromExchange;
		mAddPermissionGroups = false;
		init(c, mactv, progressSpinner, exchangeAPIEnabled);
		mFragAct.getSupportLoaderManager().initLoader(mFragmentResourceId, null, this);
	}

	/**
	 * Group-capable variant: stores the room id and guid for GetWorkspaceGroupsTask and registers
	 * the cursor loader under id 0. mAct must be both a ComposerActivity and an IDataLoaded,
	 * because the group task casts it to each.
	 */
	public AutoCompleteCommentsEmailAdapter(FragmentActivity c, int FragmentResourceId, MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, boolean exchangeAPIEnabled,
			boolean fromExchange, boolean addPermissionGroups, String roomId, String guid){

		super(c, FragmentResourceId);
		this.mFragmentResourceId=FragmentResourceId;
		mFromExchange = fromExchange;
		mAddPermissionGroups = false;
		this.mAddPermissionGroups = addPermissionGroups;
		mProgressSpinner = progressSpinner;
		mAct = c;
		mGUID = guid;
		mRoomId = roomId;
		init(c, mactv, progressSpinner, exchangeAPIEnabled);

		// Both lists must exist before execute, since the task's onPreExecute clears
		// mAllPermittedGroups and doInBackground adds to mGroupsOnly.
		if (mAddPermissionGroups) {
			mGroupsOnly = new ArrayList<AutoCompleteGroupAdapter.WorkspaceEntityListItem>();
			mAllPermittedGroups = new ArrayList<AutoCompleteGroupAdapter.WorkspaceEntityListItem>();
			mGetGroupsTask = new GetWorkspaceGroupsTask();
			mGetGroupsTask.execute();
		}

		mFragAct.getSupportLoaderManager().initLoader(0, null,  this);
	}

	public AutoCompleteCommentsEmailAdapter(FragmentActivity c, int FragmentResourceId, List<ContactDetail> localAddresses,
											MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, OrganizationExchangePolicyJson settings) {
		this(c, FragmentResourceId, localAddresses, mactv, progressSpinner, settings, null, null);
	}
	/**
	 * Variant fed an already-built local contact list, so no loader is registered and the merge
	 * happens at once. Server lookup is enabled only when settings is non-null and
	 * isUseAutoComplete is true; a null fromExchange keeps the default of true.
	 */
	public AutoCompleteCommentsEmailAdapter(FragmentActivity c,
											 int FragmentResourceId, List<ContactDetail> localAddresses,
			MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, OrganizationExchangePolicyJson settings,
			Boolean remove_shtrudel_atstart, Boolean fromExchange) {
		super(c, FragmentResourceId);
		mAddPermissionGroups = false;
		this.mRemoveShtrudelAtStart = remove_shtrudel_atstart;
		init(c, mactv, progressSpinner, settings != null ? settings.isUseAutoComplete() : false);
		// Must come after init, which replaces mLocalAddresses with an empty list.
		mLocalAddresses = localAddresses;
		if (fromExchange != null)
		{
			mFromExchange = fromExchange;
		}
		combineAndSort();
		UpdateCaller();
	}

	/**
	 * Notifies the activity, if it implements IDataLoaded, passing mFragmentResourceId so it can
	 * tell which adapter finished loading.
	 */
	private void UpdateCaller() {
		if (mFragAct instanceof IDataLoaded)
		{
			((IDataLoaded)mFragAct).adapterDataLoaded(mFragmentResourceId);
		}
	}

	/**
	 * Shared setup for every constructor: hides the spinner, creates empty lists and the filter,
	 * and records whether server lookup is on. The Handler captures the spinner parameter
	 * directly, so it works even in constructors that never store mProgressSpinner.
	 */
	protected void init(FragmentActivity c, MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, boolean exchangeAPIEnabled) {

		mHandlerProgress = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(ProgressMessage.isEnabled(msg))
				{
				  progressSpinner.setVisibility(View.VISIBLE);
				}
				else
				{
				  progressSpinner.setVisibility(View.GONE);
				}
			}
		};

		progressSpinner.setVisibility(View.GONE);

		mExchangeAPIEnabled = exchangeAPIEnabled;

		mFragAct = c;

		// Initialize the ArrayLists.
		mLocalAddresses = new ArrayList<ContactDetail>();
		mExchangeAddresses = new ArrayList<ContactDetail>();
		mFilteredAddresses = new ArrayList<ContactDetail>();
		mFilteredItems = new ArrayList<Object>();

		mFilteredAddressesSize = 0;

		mMactv = mactv;

		mFilter = new SendFilter();
	}

	/**
	 * Stays 0 until the first publishResults with non-null results.
	 */
	@Override
	public int getCount() {
		return mFilteredAddressesSize;
	}

	/**
	 * Groups are returned as their auto-complete name string rather than the object; contacts are
	 * returned as they are; positions at or beyond the count yield null.
	 */
	@Override
	public Object getItem(int position) {
		if (position < mFilteredAddressesSize) {
			Object item = mFilteredItems.get(position);
			if (item instanceof AutoCompleteGroupAdapter.WorkspaceEntityListItem){
				return ((AutoCompleteGroupAdapter.WorkspaceEntityListItem)item).getAutoCompleteName();
			}
			else {
				return mFilteredItems.get(position);
			}
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given. For contacts the icon precedence is distribution list, then
	 * directory group, then person; any other item is treated as a WorkspaceEntity with a group
	 * icon unless its type is USER or ACTIVE_DIRECTORY_GROUP.
	 */
	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {

		if (mFilteredItems == null || position >= mFilteredItems.size()){
			return null;
		}
		View mView = convertView;
		if (mView == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) mFragAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout params from the item layout's root are not
			// applied.
			mView = vi.inflate(R.layout.composer_auto_complete_list_item, null);
		}
		TextView contact = (TextView) mView.findViewById(R.id.tvContactNameEmail);
		Object item = mFilteredItems.get(position);
		if (item instanceof ContactDetail) {
            ContactDetail cd = ((ContactDetail) item);
			contact.setText(cd.getDisplayName());
			ImageView icon = (ImageView)mView.findViewById(R.id.imgContactIcon);
			if(cd.isDistributionList()) {
				icon.setImageResource(R.drawable.user_dl_24dp);
			}else if(cd.getActiveDirectoryGroup() != null) {
				icon.setImageResource(R.drawable.ad_group);
			} else {
				icon.setImageResource(R.drawable.wd_ic_person_black_24dp);
			}
		}else {
			WorkspaceEntity entity = ((WorkspaceEntity) item);
			contact.setText(entity.getDisplayName());
			ImageView icon = (ImageView)mView.findViewById(R.id.imgContactIcon);

			int id = R.drawable.wd_ic_group_black_24dp;

			switch(entity.getEntityType()){
				case USER:
					id=R.drawable.wd_ic_person_black_24dp;
					break;
				case ACTIVE_DIRECTORY_GROUP:
					id=R.drawable.ad_group;
					break;
				default:
					break;
			}
			icon.setImageResource(id);
		}
		return mView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int fragmentResourceId, Bundle bundle) {
		return createNameEmailCursorLoader(mFragAct);
	}

    /**
     * Returns null when READ_CONTACTS has not been granted. Otherwise it queries email rows in
     * visible groups with a non-null, non-empty address, sorted by display name in localized
     * ascending order.
     */
    public static CursorLoader createNameEmailCursorLoader(Context context) {
        final String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Email._ID,
                CONTACT_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS };

        CursorLoader cursorLoader = null;
        // Only access the contacts if the app is allowed to read them.
        int perm = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            cursorLoader = new CursorLoader(context,
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					PROJECTION,
                    ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP + "='1' AND "
							+ ContactsContract.CommonDataKinds.Email.ADDRESS + " IS NOT NULL AND "
							+ ContactsContract.CommonDataKinds.Email.ADDRESS + " != \"\" ",
					null,
					CONTACT_NAME + "  COLLATE LOCALIZED ASC");
        }

		return cursorLoader;
    }

	/**
	 * Replaces the local list and re-merges it with the current server list. The visible drop-down
	 * is not refiltered here; new entries show on the next filter pass.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mLocalAddresses.clear();
		if (data != null){
            mLocalAddresses = extractContactEmailList(data);
		}
		notifyDataSetChanged();
		notifyDataSetInvalidated();
		combineAndSort();
		UpdateCaller();
	}

    public static List<ContactDetail> extractContactEmailList(Cursor data) {
        List<ContactDetail> emailContactsList = new ArrayList<ContactDetail>();
        int emailIdx, nameIdx;
        if (data == null) {
            return emailContactsList;
        }
        // On an empty cursor isAfterLast is already true after moveToFirst, so the loop body never
        // runs and an empty list is returned.
        data.moveToFirst();
        while (!data.isAfterLast())
        {
            emailIdx = data.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
            nameIdx = data.getColumnIndex(CONTACT_NAME);

            String email = data.getString(emailIdx);
            String name = data.getString(nameIdx);
            if(EmailChipTextWatcher.isValidEmail(email) && !emailContactsList.contains(new ContactDetail(email,""))){
                emailContactsList.add(new ContactDetail(email, (email.equals(name)?"":name)));
            }
			data.moveToNext();
        }
        return emailContactsList;
    }

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Converts a list of exchange contacts to a list of contact details.
	 *
	 * @param exchangeContacts
	 *            the exchange contacts to convert.
	 * @return A converted list of contact details.
	 */
	protected List<ContactDetail> convertToContactDetails(
			List<ExchangeContactDetail> exchangeContacts) {

		// Each entry takes the server name as its first argument, is flagged true for the second,
		// and keeps the distribution-list flag and directory group guid.
		List<ContactDetail> newContactList = new ArrayList<ContactDetail>();

		for (ExchangeContactDetail ecd : exchangeContacts) {
			newContactList.add(new ContactDetail(ecd.getName(), true, ecd.isDistributionList(), ecd.getActiveDirectoryGroupGuid()));
		}

		return newContactList;
	}

	/**
	 * Fetches user suggestions from the own organization matching the prefix.
	 *
	 * @param prefix
	 *            the text to fetch suggestions for.
	 * @return The suggested contacts, or null if none could be fetched.
	 */
	protected List<ContactDetail> getAutoCompleteOptions(CharSequence prefix) {
		// mAccount is whatever GetContactsTask.doInBackground last stored; the request asks only
		// for USER suggestions from the caller's own organization.
		ValnoRoApiManager wdm = ValnoRoComponentManager.getValnoRoApiManager(mFragAct, mAccount);
		ListUserPermittedEntitiesSuggestionsJson listUserPermittedEntitiesSuggestionsJson
				= new ListUserPermittedEntitiesSuggestionsJson();
		HashSet<EntityType> entityTypes = new HashSet<>();
		entityTypes.add(EntityType.USER);
		listUserPermittedEntitiesSuggestionsJson.setEntityTypesToSuggest(entityTypes);
		listUserPermittedEntitiesSuggestionsJson.setShowOnlyFromMyOrg(true);
		listUserPermittedEntitiesSuggestionsJson.setPrefix(prefix.toString());
		PagingItemListJson pagingItemListJson = null;
		try {
			pagingItemListJson = wdm.getWebOnlyApiClient().listUserPermittedEntitiesSuggestions(listUserPermittedEntitiesSuggestionsJson);
		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
			return null;
		}
		// Each item is cast to PermittedEntitySuggestionJson and a null name becomes "", so a
		// missing name compares like an empty one in the filter.
		if (pagingItemListJson != null && pagingItemListJson.getItems()!=null) {
			List<ContactDetail> newContactList = new ArrayList<ContactDetail>();
			Iterator<BaseJson> baseJsonIterator = pagingItemListJson.getItems().iterator();
			while (baseJsonIterator.hasNext()) {
				PermittedEntitySuggestionJson permittedEntitySuggestionJson
						= (PermittedEntitySuggestionJson)baseJsonIterator.next();
				newContactList.add(new ContactDetail(permittedEntitySuggestionJson.getAddress(), permittedEntitySuggestionJson.getName() == null ? "" : permittedEntitySuggestionJson.getName()));
			}
			return newContactList;
		}
		return null;
	}


	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * Builds a fresh list and publishes it with one assignment, leaving a list a filter pass is
	 * already iterating untouched. Duplicates across sources are kept; e.g. "bob@x" and "Alice@x"
	 * sort as Alice first, and equal addresses keep local before server order because
	 * Collections.sort is stable.
	 */
	private void combineAndSort() {

		List<ContactDetail> combinedAddresses = new ArrayList<ContactDetail>(mLocalAddresses);
		combinedAddresses.addAll(mExchangeAddresses);

		// Sorting according to ignore-case alphabetical order.
		Collections.sort(combinedAddresses, new Comparator<ContactDetail>() {

			@Override
			public int compare(ContactDetail contact1, ContactDetail contact2) {
				return String.CASE_INSENSITIVE_ORDER.compare(contact1.getEmail(),
						contact2.getEmail());
			}
		});
		mCombinedAddresses = combinedAddresses;
	}

	/**
	 * The filter that fetches results from all the connectors according to
	 * user's typing.
	 */
	private class SendFilter extends Filter {

		/**
		 * Runs on the Filter's worker thread. Returning null, for a null prefix or while filtering
		 * is disabled, makes publishResults keep the previous items and invalidate the list.
		 */
		@Override
		protected FilterResults performFiltering(final CharSequence prefix) {

			// Cancel previous GetContactsTask
			if (mGetContTask != null && (!mGetContTask.isCancelled())) {
				mGetContTask.cancel(true);
			}

			if (prefix == null || mFilteringDisabled) {
				return null;
			}

			CharSequence filterPrefix = prefix;
			// E.g. "@ann" is filtered as "ann".
			if (mRemoveShtrudelAtStart == Boolean.TRUE) {
				if (prefix.charAt(0) == '@') {
					filterPrefix = prefix.toString().substring(1);
				}
			}

			// A new fetch starts unless this pass was triggered by a server result for the same
			// prefix. E.g. typing "jo" starts a task; on success it refilters "jo", this check
			// then skips a fetch and clears the flag. If "joh" was typed meanwhile, the prefixes
			// differ and a new task starts.
			if (mExchangeAPIEnabled && (!mFilterDueToServerResponse
					|| !filterPrefix.toString().equals(mGetContTask.mPrefix.toString()))) {
				mFilterDueToServerResponse = false;
				mGetContTask = new GetContactsTask(filterPrefix);
				mGetContTask.execute();
			} else {
				mFilterDueToServerResponse = false;
			}

			List<ContactDetail> filteredAddresses = new ArrayList<ContactDetail>();
			List<Object> filteredItems = new ArrayList<Object>();
			// Find addresses that their name or their email contains the user's
			// input.
			for (ContactDetail contactDetail : mCombinedAddresses) {
				if ((StringUtils.containsIgnoreCase(contactDetail.getEmail(),
						filterPrefix.toString())
						|| ((contactDetail.getName() != null)
						&& (!contactDetail.getName().equals("")) &&
						StringUtils.containsIgnoreCase(contactDetail.getName(),
								filterPrefix.toString())))
					&& !(mUsersOnly && (contactDetail.getEmail()==null || !(contactDetail.getEmail().contains("@") && contactDetail.getEmail().contains("."))))) {
					// Add if so.
					filteredAddresses.add(contactDetail);
					filteredItems.add(contactDetail);
				}
			}
			// Groups come after all contacts, and only groups not yet selected as recipients are
			// offered.
			if (mAddPermissionGroups) {
				for (AutoCompleteGroupAdapter.WorkspaceEntityListItem group : mAllPermittedGroups) {
					// add group if it hasn't been selected
					if (!group.isSelected()) {
						// find out if group name match the filter
						if (StringUtils.containsIgnoreCase(group.getName(), filterPrefix.toString())) {
							filteredItems.add(group);
						}
					}
				}
			}
			// The fallback contact uses the typed text as both address and name and goes only into
			// the item list, not into mFilteredAddresses.
			if (filteredItems.size() == 0 && Pattern.compile(EMAIL_REGEX).matcher(filterPrefix).matches()){
				ContactDetail newContact = new ContactDetail(filterPrefix.toString(), filterPrefix.toString());
				filteredItems.add(newContact);
			}
			FilterResults filterResults = new FilterResults();
			filterResults.values = filteredItems;
			filterResults.count = filteredItems.size();
			// Assigned on the worker thread.
			mFilteredAddresses = filteredAddresses;
			return filterResults;
		}

		/**
		 * Runs on the UI thread. Results with entries refresh the list and open the drop-down;
		 * null or empty results invalidate it, and null leaves the previous items in place.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {

			if (results != null) {
				mFilteredItems = (List<Object>) results.values;
				mFilteredAddressesSize = results.count;
			}

			if (results != null && results.count > 0) {
				notifyDataSetChanged();

				// Open dropdown to show result list.
				mMactv.showDropDown();
			} else {
				notifyDataSetInvalidated();
			}

		}

	}

	/**
	 * Task which asynchronously fetches contacts from the server.
	 */
	private final class GetContactsTask extends
			AsyncTask<Void, Void, Boolean> {
		/**
		 * -1 means no error; reportError stores a string resource id here.
		 */
		private int mError;
		/**
		 * Read by performFiltering to compare with the prefix of a server-triggered pass.
		 */
		private CharSequence mPrefix;

		/**
		 * @param prefix
		 *            the text to fetch results according to
		 */
		public GetContactsTask(CharSequence prefix) {
			// The constructor runs on the filter thread, so the spinner is hidden through the
			// handler right away.
			mPrefix = prefix;
			mError = -1;
			if(mHandlerProgress != null) {
				mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
			}
		}

		/**
		 * The spinner shows only for prefixes of two or more characters, the same threshold below
		 * which doInBackground skips the server.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mHandlerProgress != null) {
				mHandlerProgress.sendMessage(ProgressMessage.build(mPrefix.length() >= 2 ? ProgressState.ENABLE : ProgressState.DISABLE));
			}
		}

		/**
		 * Hides the spinner, then does nothing for a cancelled task or a short prefix. An error
		 * shows at most one toast per adapter; success refilters with the same prefix so the
		 * merged results appear.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if(mHandlerProgress != null) {
				mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
			}
			if (isCancelled() || mPrefix.length() < 2) {
				return;
			}


			if (mError != -1 && !mExchangeErrorOccured) {
				mExchangeErrorOccured = true;
				Toast.makeText(mFragAct, R.string.composer_error_title,
						Toast.LENGTH_SHORT).show();
			}

			else if (success) {
				mFilterDueToServerResponse = true;
				mFilter.filter(mPrefix);
			}
		}

		/**
		 * Looks up the active account on each run and replaces mApiClient only when an account
		 * exists; the client field is shared with GetWorkspaceGroupsTask. Server results and
		 * combineAndSort are applied on this background thread, and each step rechecks
		 * cancellation.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {

				if (mPrefix.length() < 2) {
					return false;
				}

				// Get account.
				if (!isCancelled()) {
					mAccount = ValnoRoAccountManager.getActiveAccount(mFragAct);
					if (mAccount != null) {
						mApiClient = ValnoRoAPIClientFactory
								.getValnoRoApiClient(mFragAct, mAccount);
					}
				}

				// Contact server. Generate and send request according to user's
				// request.
				if (!isCancelled() && mApiClient != null) {
					if (mFromExchange) {
						UserExchangeContacts userExchangeContacts = mApiClient.getExchangeContacts(mPrefix);

						// Set contacts.
						if (userExchangeContacts != null
								&& userExchangeContacts.getItems() != null &&
								!isCancelled()) {
							mExchangeAddresses = convertToContactDetails(userExchangeContacts.getItems());
							combineAndSort();

							return true;
						}
					}
					else {
						List<ContactDetail> contacts = getAutoCompleteOptions(mPrefix);
						if (contacts != null && !isCancelled())
						{
							mExchangeAddresses = contacts;
							combineAndSort();

							return true;
						}
					}
				}
			} catch (ValnoroNetworkException e) {
				reportError(e);
			} catch (ValnoRoAccountException e) {
				reportError(e);
			} catch (ValnoroServerException e) {
				if (e.getResultCode() == ResultCode.CREDS_ERROR) {
				return true; // so that filtering will happen anyway (locally based entries)
				}
				reportError(e);
			}
			// Reached only on the paths that return false.
			if(mHandlerProgress != null) {
				mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
			}
			return false;
		}

		/**
		 * All three exception types map to the same message, shown later by onPostExecute.
		 */
		protected void reportError(Exception e) {
			mError = R.string.composer_error_network_get_exchange;
			WDLog.getLog().printStackTrace(e);
		}
	}

	/**
	 * Only tasks whose status is RUNNING are cancelled, with interruption; the activity references
	 * are then cleared.
	 */
	@Override
	public void recycle() {
		if (mGetContTask != null
				&& mGetContTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetContTask.cancel(true);
		}
		mFragAct = null;
		if (mGetGroupsTask != null
				&& mGetGroupsTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mGetGroupsTask.cancel(true);
		}
		mAct = null;
	}

	/**
	 * Left empty, as the constructors register the loader themselves.
	 */
	@Override public void initLoader(int id) {
	}

	/**
	 * If the single all-permitted-members option has this display name, only it is toggled.
	 * Otherwise every combined contact whose email equals the address exactly, case included, is
	 * toggled, and so is every permitted group with that name.
	 */
	private void findAddressAndSetSelected(String address, boolean isSelected) {
		if (mCombinedAddresses == null)
		{
			return;
		}
		if(mOneForAll!= null && mOneForAll.size() == 1 && mOneForAll.get(0).getDisplayName().equals(address))
		{
			mOneForAll.get(0).setIsSelected(isSelected);
			return;
		}
		for (ContactDetail contactDetail : mCombinedAddresses) {
			if (contactDetail.getEmail().equals(address)) {
				contactDetail.isSelected = isSelected;
			}
		}
		if (mAddPermissionGroups) {
			for(AutoCompleteGroupAdapter.WorkspaceEntityListItem group:mAllPermittedGroups) {
				// find out if group name match the user name
				if(group.getName().equals(address)) {
					group.isSelected = isSelected;
				}
			}
		}
	}

	/**
	 * A selected group is left out of later filter passes.
	 */
	@Override
	public void addressAdded(String address) {
		findAddressAndSetSelected(address, true);
	}

	@Override
	public void addressRemoved(String address) {
		findAddressAndSetSelected(address, false);
	}

	/**
	 * While true, performFiltering returns null without touching the server.
	 */
	@Override
	public void disableFiltering(boolean isFilteringDisabled) {
		mFilteringDisabled = isFilteringDisabled;
	}

	/**
	 * Returns only device contacts, not server results.
	 */
	@Override
	public List getItems() {
		return mLocalAddresses;
	}

	/**
	 * Casts the raw filtered item, unlike getItem, which turns groups into name strings.
	 */
	@Override
	public HelpAddUserAdapter.AddUserItem getItemAt(int position) {
		return (HelpAddUserAdapter.AddUserItem) mFilteredItems.get(position);
	}

	@Override
	public List<List<HelpAddUserAdapter.AddUserItem>> getExpandableItems() {
		return null;
	}

	@Override
	public List<String> getGroupTitles() {
		return null;
	}

	@Override
	public void setUsersOnly(boolean flag) {
		mUsersOnly = flag;
	}

	/**
	 * Loads the room's permitted groups once for this adapter. onPreExecute and onPostExecute run
	 * on the UI thread, so the spinner is set directly here, not through mHandlerProgress.
	 */
	private final class GetWorkspaceGroupsTask extends
			AsyncTask<Void, Void, Boolean> {

		private int mError;

		public GetWorkspaceGroupsTask() {
			mError = -1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mAllPermittedGroups.clear();

			if (mProgressSpinner != null)
				mProgressSpinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if (mProgressSpinner != null)
				mProgressSpinner.setVisibility(View.GONE);

			// Any failure is shown as an alert through ComposerActivity; success tells the
			// IDataLoaded activity and refreshes the list.
			if (mError != -1) {
				((ComposerActivity) mAct).postAlertMessage(mError, true);
			}

			if (success) {
				((IDataLoaded)mAct).adapterDataLoaded(mFragmentResourceId);
				notifyDataSetChanged();
			}
		}

		/**
		 * Keeps only entities whose type is not USER, sorts them by display name ignoring case,
		 * and copies them into mAllPermittedGroups only if the task was not cancelled. Any of the
		 * three exception types yields the generic network error message.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {

				// Get account.
				if (!isCancelled()) {
					mAccount = ValnoRoAccountManager.getActiveAccount(mAct);
					if (mAccount != null) {
						mApiClient = ValnoRoAPIClientFactory
								.getValnoRoApiClient(mAct, mAccount);
					}
				}

				// Contact server. Generate and send request according to user's
				// request.
				if (!isCancelled() && mApiClient != null) {
					WorkspaceEntityList workspaceEntityList = mApiClient.getWorkspaceGroups(mRoomId, mGUID);

					// Set groups.
					if (workspaceEntityList != null) {
						List<WorkspaceEntity> workspaceEntities = workspaceEntityList.getItems();
						if (workspaceEntities != null) {

							for (WorkspaceEntity workspaceEntity : workspaceEntities) {

								if (workspaceEntity.getEntityType() != Consts.RoomEntityType.USER){
									AutoCompleteGroupAdapter.WorkspaceEntityListItem listItem = new AutoCompleteGroupAdapter.WorkspaceEntityListItem(workspaceEntity);
									mGroupsOnly.add(listItem);
								}
							}

							Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
						}

						Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
					}

					if (!isCancelled() && mGroupsOnly != null) {
						mAllPermittedGroups.clear();

						mAllPermittedGroups.addAll(mGroupsOnly);
						return true;
					}
				}
			} catch (ValnoroNetworkException e) {
				mError = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
			} catch (ValnoRoAccountException e) {
				mError = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
			} catch (ValnoroServerException e) {
				mError = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
			}
			return false;
		}
	}

	/**
	 * Orders groups by display name ignoring case, e.g. "beta" before "Gamma".
	 */
	private class WorkspaceAlphebeticalComparator implements Comparator<AutoCompleteGroupAdapter.WorkspaceEntityListItem> {

		public int compare(AutoCompleteGroupAdapter.WorkspaceEntityListItem emp1, AutoCompleteGroupAdapter.WorkspaceEntityListItem emp2) {
			return emp1.getDisplayName().compareToIgnoreCase(emp2.getDisplayName());
		}
	}


	/**
	 * Pseudo-recipient standing for all permitted members: its display and auto-complete names are
	 * the same string resource, and of the kind checks only isToAllPermitedMembers returns true.
	 * Its selection flag is toggled by findAddressAndSetSelected.
	 */
	public class AllPermitedMembersUser  implements HelpAddUserAdapter.AddUserItem {

		private boolean m_allPermitedMembersIsSelected = false;

		private Context mContext;

		public AllPermitedMembersUser(Context context)
		{
			mContext = context;
		}

		@Override
		public String getDisplayName() {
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
		public boolean isSelected() {
			return m_allPermitedMembersIsSelected;
		}

		@Override
		public void setIsSelected(boolean isSelected) {
			m_allPermitedMembersIsSelected = isSelected;

		}

		@Override
		public String getAutoCompleteName() {
			return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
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
		public boolean isToAllPermitedMembers() {
			return true;
		}
	}

	/**
	 * Creates the single option on first call and returns a new array on each call.
	 */
	public Object[] getAllPermitedMembersOption() {
		if (mOneForAll == null)
		{
			mOneForAll = new ArrayList<HelpAddUserAdapter.AddUserItem>();
			AllPermitedMembersUser allPermitedMembersUser = new AllPermitedMembersUser(mFragAct);
			mOneForAll.add(allPermitedMembersUser);
		}
		return mOneForAll.toArray();
	}

	/**
	 * True only when the one option exists, is the all-permitted-members item and is selected.
	 */
	@Override
	public boolean isAllPermitedUsersSelected() {
		if (mOneForAll != null && mOneForAll.size() == 1 &&
				mOneForAll.get(0).isToAllPermitedMembers() && mOneForAll.get(0).isSelected()) {
				return true;
			}

		return false;
	}

	/**
	 * Searches the server contacts for the first address equal to the source's, ignoring case, and
	 * returns the source unchanged when neither has a name. E.g. an unnamed "ann@x" with a server
	 * entry "Ann Lee" yields a copy named "Ann Lee".
	 */
	public HelpAddUserAdapter.AddUserItem updateUserNameIfNeeded(ContactDetail source)
	{
		String name = "";
		// Find out if this contact has a name
		ContactDetail nameAddress = null;
		for (ContactDetail exchangeContact : mExchangeAddresses) {
			if (exchangeContact.getEmail().compareToIgnoreCase(source.getEmail()) == 0)
			{
				name = exchangeContact.getName();
				break;
			}
		}
		if ((source.getName() == null || source.getName().isEmpty())
				&& (name == null || name.isEmpty())) {
			return source;
		}
		else{
			// Otherwise the source is deselected and a copy carrying the exchange name, or else
			// the contact's own name, is returned.
			nameAddress = new ContactDetail();
			nameAddress.setIsSelected(true);
			nameAddress.setName((name == null || name.isEmpty()) ? source.getName() : name);
			nameAddress.setEmail(source.getEmail());
			nameAddress.setActiveDirectoryGroup(source.getActiveDirectoryGroup());
			nameAddress.setIsDistributionList(source.isDistributionList());
			nameAddress.setIsExchangeContact(source.isExchangeContact());
			// This later call wins over the earlier setIsSelected(true), so the copy takes the
			// source's selection state.
			nameAddress.setIsSelected(source.isSelected());
			source.setIsSelected(false);
			return nameAddress;
		}
	}

	/**
	 * Ordinals carry the state in Message.arg1.
	 */
	private enum ProgressState { ENABLE, DISABLE};
	/**
	 * build stores the state's ordinal in arg1 and isEnabled compares arg1 against ENABLE's
	 * ordinal; any other value means hidden.
	 */
	private static class ProgressMessage{

		public static boolean isEnabled(Message message) {
			return message.arg1 == ProgressState.ENABLE.ordinal();
		}

		public static Message build(ProgressState state) {
			Message message = new Message();
			message.arg1 = state.ordinal();
			return message;
		}
	}
}
