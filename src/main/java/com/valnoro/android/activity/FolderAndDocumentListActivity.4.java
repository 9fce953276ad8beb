package com.valnoro.android.activity;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.ErrorMessage;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.List;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
	
	protected static final Class TAG = FolderAndDocumentListActivity.class;
	
	private FolderAndDocumentListAdapter mAdapter;
	private String mWorkspace;
	private String mFolder;
	private Sort mSort = Sort.BY_NAME;
	private String mWorkspaceFolder;
	private List<FolderOrDocument> mSellectedFoldersOrDocs;
	private MenuItem mItem = null;
	private Context mContext;
    private String mFilePath;
    private String mCmisPath;
    private String mConnectorUuid;
    private boolean searchExpanded = false;
    private boolean searchCollapsing = false;
    private boolean searchTextChanging = false;
    private boolean searchSubmitted = false;
    private boolean activityFinished = false;
    public static Integer AUTOCOMPLETE_DELAY_MS = 500;

	private DocumentSearchBar mSearchView;
    private ImageView mSearchCloseBtn;
    private Drawable mSearchCloseBtnDrawable;


    /**
     * trims margins recursively from all children and subchildren of the given view
     *
     * @param parent
     */
    private static void trimChildMargins(ViewGroup parent) {
        // Depth-first: nested groups are trimmed before their own background and padding are
        // cleared. Only the left margin is reset; other margins stay.
        for (int i = 0, l = parent.getChildCount(); i < l; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                trimChildMargins((ViewGroup) child);
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = 0;
            }
            // remove also background and extra padding
            child.setBackground(null);
            child.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * handle actions in search view
     *
     * @param searchItem
     */
    private void configSearchView(final MenuItem searchItem) {

        // Getting the 'search close' button of the search view.
        mSearchCloseBtn = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        mSearchCloseBtnDrawable = mSearchCloseBtn.getDrawable();

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mSearchView.showMenuItems(false);
                boolean globalSearch = "-1".equals(mWorkspace)
                        || "-2".equals(mWorkspace);
                // Returning false keeps the action view from expanding here. The search is started
                // through onSearchRequest("") instead.
                if (globalSearch || (mFolder != null || mWorkspaceFolder != null) && !isInSearchMode()) {
                    mSearchView.onSearchRequest("");
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Only a collapse flagged by searchCollapsing is allowed and restores the menu
                // items. Any other collapse is vetoed and treated as back navigation. The flag is
                // reset either way.
                if (searchCollapsing) {
                    searchCollapsing = false;
                    mSearchView.showMenuItems(true);
                    return true;
                } else {
                    searchCollapsing = false;
                    handleBackPath();
                    return false;
                }
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSearchCloseButtonState();
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateSearchCloseButtonState();
            }
        });


        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            private String lastQuery;
            // Bound to the main looper so the runnable can touch views and the adapter on the UI
            // thread.
            final Handler autocompleteHandler = new Handler(Looper.getMainLooper());
            private final Runnable autocompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    TextView searchTitle = (TextView) findViewById(R.id.search_title);
                    searchTitle.setVisibility(View.GONE);
                    searchTitle.setText("");
                    mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                    setListAdapter(mAdapter);
                }
            };

            @Override
            public boolean onQueryTextSubmit(String query) {
                // don't submit a query that consists only of a filter label
                String strippedText = getStrippedSearchText();
                Pair<Boolean, String> entry = mAdapter.strEqualsEmptyLabel(strippedText);
                // Returning true marks the submit as handled, so a query that is only a filter
                // label triggers no search.
                if (entry != null && Boolean.TRUE.equals(entry.first)) {
                    return true;
                }
                mFolder = strippedText;
                if (mWorkspace == Constants.SEARCH_REQUEST){
                    updateAdvancedSearchSubTitle();
                }
                ValnoroUtils.hideSoftKeyboard(FolderAndDocumentListActivity.this);

                if (mMenu != null) {
                    MenuItem item = mMenu.findItem(R.id.action_more);
                    if (item != null) {
                        item.setVisible(true);
                    }
                }
                // Cancels a pending autocomplete so it does not run the same update again after
                // the submit.
                autocompleteHandler.removeCallbacks(autocompleteRunnable);
                searchSubmitted = true;
                mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                setListAdapter(mAdapter);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Read and cleared at once, so only the first change after a submit sees that a
                // submit happened.
                boolean onSubmitCalledBefore = searchSubmitted;
                searchSubmitted = false;

                // the following block handles the change event caused by setting the search text from code
                if (searchTextChanging) {
                    searchTextChanging = false;
                    updateSearchCloseButtonState();
                    lastQuery = getStrippedSearchText();
                    if (mAdapter.isSearchTextTooShort(lastQuery)) {
                        autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    }
                    return false;
                }

                boolean wasTextLongEnoughForAutocomplete = (lastQuery != null) && !mAdapter.isSearchTextTooShort(lastQuery);

                /*
                Carefully handle a case where user removes the hint label and text using the backspace like this:
                1. if the search text has only one word that is the same as the hint param
                2. if the last characters in the search text (without trailing space) are the same as the hint param

                In that case the search text has reduced to the space right after hint param plus one character or just single space.
                So we must in-fact remove the complete hint label and hint param and the text (if any) that follows it.
                */

                String newText = getStrippedSearchText();

                // Counts as a deletion only when the text got exactly one character shorter, as
                // with a single backspace.
                boolean isDeletion = (lastQuery != null) && lastQuery.length() == newText.length() + 1;
                Pair<Boolean, String> entry = mAdapter.strEqualsEmptyLabel(lastQuery);
                boolean isLabelFound = entry != null && Boolean.TRUE.equals(entry.first);

                // isLabelFound is true if searchText equals just "FilterLabel"
                // It may have a trailing space at the end

                String label = entry == null ? null : entry.second;
                if (isDeletion && isLabelFound) {
                    // if only the label + trailing space was entered (i.e. text has only the filter hint and maybe some text after it)
                    // we'd like to remove everything
                    newText = "";
                } else if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(query)) {
                    // in this else block, we are handling the case where search text contains some filter label plus some text
                    // if the label was removed from the query, the whole text is cleared
                    if (lastQuery.toLowerCase().contains(label) && !query.toLowerCase().contains(label)) {
                        newText = "";
                    }
                }
                // Must be set before setQuery, because setQuery fires this listener again
                // synchronously.
                searchTextChanging = true;
                mSearchView.setQuery(newText, false);

                if (mMenu != null) {
                    MenuItem item = mMenu.findItem(R.id.action_more);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
                // The text may have been cut to "", so the old cursor position is clamped to stay
                // within the new length.
                int pos = searchEditText.getSelectionEnd();
                if (pos > newText.length()){
                    pos = newText.length();
                }
                searchEditText.setSelection(pos);

                boolean isTooShort = mAdapter.isSearchTextTooShort(newText);
                mFolder = newText;
                lastQuery = newText;
                // Debounce: each qualifying keystroke cancels the pending search and restarts the
                // delay, so the list updates only after typing pauses for AUTOCOMPLETE_DELAY_MS
                // (500 ms).
                if (!isTooShort) {
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    autocompleteHandler.postDelayed(autocompleteRunnable, AUTOCOMPLETE_DELAY_MS);
                }
                // When the text drops below the minimum length after it was long enough, or right
                // after a submit, the list is refreshed at once instead of after the delay. The
                // empty-search view is hidden so the plain listing shows again.
                if (isTooShort && (wasTextLongEnoughForAutocomplete || onSubmitCalledBefore)) {
                    findViewById(R.id.lay_empty_search).setVisibility(View.GONE);
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    autocompleteHandler.post(autocompleteRunnable);
                }
                return false;
            }
        });

        // This listener can be used to handle the 'search close' button press action
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // With an empty query the close press is consumed (true). Otherwise the
                // SearchView's default handling (false) clears the text.
                if (mSearchView.getQuery().toString().isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

            // searchExpanded makes this run once, so rebuilding the menu does not expand the
            // search view again.
            if (mWorkspace == Constants.SEARCH_REQUEST && !searchExpanded) {
                searchExpanded = true;
                searchItem.expandActionView();
                setQueryHint();
            }
    }

    private void setQueryHint() {
        String str;
        switch (getSearchContext()) {
            case GLOBAL:
                str = getResources().getString(R.string.search_hint_new);
                break;
            case TRANSIENT:
                str = getResources().getString(R.string.search_hint_transient);
                break;
            case WORKSPACE:
                str = getResources().getString(R.string.search_workspace);
                break;
            case FOLDER:
                str = getResources().getString(R.string.search_folder);
                break;
            // Inbox and sent items share the same hint; unknown contexts use the global hint.
            case INBOX:
                str = getResources().getString(R.string.search_hint);
                break;
            case SENT_ITEMS:
                str = getResources().getString(R.string.search_hint);
                break;
            default:
                str= getResources().getString(R.string.search_hint_new);
        }
        mSearchView.setQueryHint(str);
    }

    private String getStrippedSearchText() {
        EditText textView = (EditText) mSearchView.findViewById(R.id.search_src_text);
        Spannable searchText = textView.getText();
        return stripSpans(searchText);
    }

    @TargetApi(11)
	private void executeCopyTaskInPool(CopyOriginalFileTask copyFileTask){
        // The thread-pool executor lets the copy run in parallel, instead of queuing behind other
        // tasks on the default serial executor. executeOnExecutor needs API 11.
        copyFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
        FolderOrDocument fd;

		switch (itemId) {
		case android.R.id.home: {
			// Respond to the action bar's Up/Home button
			// check if we are in a selection state
			if ((mAdapter.hasSelections())
					&& (AbstractBaseListActivity.getFolderSelectionMode() != FolderSelectionMode.MOVE)) {

				mAdapter.clearSelections();
				showMultiSelectionActionBar(false, 0);
				return true;
			}

            // At the root the drawer toggle gets the Home press first; elsewhere it navigates
            // back.
            if (isInRoot() && getDrawerToggle().onOptionsItemSelected(item)) {
                return true;
            }

			handleBackPath();
            activityFinished = true;
			return true;
		}

		case R.id.select: {
			mAdapter.selectMenuClicked(false);
			return true;
		}

		case R.id.select_all: {
			mAdapter.selectMenuClicked(true);
			// break, unlike return, also passes the item on to super.onOptionsItemSelected.
			break;
		}

		case R.id.show_selection: {
			mAdapter.showMultiSelectionContextMenu();
			break;
		}

		case R.id.action_delete: {
			// The selected items are copied out before clearSelections, which would otherwise
			// discard the indices they are looked up by.
			mSellectedFoldersOrDocs = new ArrayList<FolderOrDocument>();
			for (int i = 0; i < mAdapter.getSelectedItems().size(); i++) {
				fd = (FolderOrDocument) mAdapter.getItem((Integer) mAdapter.getSelectedItems().get(i));
				mSellectedFoldersOrDocs.add(fd);
			}
			mAdapter.clearSelections();
			showMultiSelectionActionBar(false, 0);
			handleDeleteAndHideOperation(false);
			break;
		}

		case R.id.save_offline: {
            // hide the save for offline menu item
            mMenu.findItem(R.id.save_offline).setVisible(false);
            // Bring back the remove from offline menu item
            mMenu.findItem(R.id.remove_offline).setVisible(true);
            // create a dummy object for the workspace with the same id
            WorkspaceInfoJson workspace = new WorkspaceInfoJson();
            workspace.setId(mWorkspace);
            workspace.setName(getString(isInbox() ? R.string.inbox : R.string.sent_items));

            handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(), true, workspace);
			break;
		}

		case R.id.remove_offline: {
			// create a dummy object for the workspace with the same id
            WorkspaceInfoJson workspace = new WorkspaceInfoJson();
            workspace.setId(mWorkspace);
            workspace.setName(getString(isInbox() ? R.string.inbox : R.string.sent_items));
            handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(), workspace, true, false);
			break;
		}

		case R.id.sort: {
			showSortOptionsDialog();
			return true;
		}

        case R.id.clear_recent: {
            clearRecent();
            break;
        }

		case R.id.action_plus: {
            // Ignore the click if nothing can be added here
            if (!mBottomMenuCanCreate && !mBottomMenuCanUpload && !mBottomMenuCanSend && !mBottomMenuCanTake) {
                return true;
            }
            if (isInSearchMode() ) {
                return true;
            }
            if(!NetworkHelper.isDataNetworkAvailable(this) && (isInbox() || isSentItems())) {
                return true;
            }
            if (getFolderSelectionMode() !=FolderSelectionMode.NONE) {
				createSubContainer();
				return true;
			}
			
			bottomMenuButtonClicked(this);
			return true;
		}
		case R.id.action_location_indicator: {

            ViewGroup root = (ViewGroup)this.getWindow().getDecorView();
            View anchor = findViewById(R.id.layout_list);
            int[] position = new int[2];
            anchor.getLocationOnScreen(position);
            showLocationDialog(position[0], position[1]);
            break;
		}

        case R.id.action_more:
            setSelectAllVisibility();
            break;
		}
		return super.onOptionsItemSelected(item);
	}

    private void resort() {
		if (mAdapter != null ) {
            if (mWorkspace == Constants.SEARCH_REQUEST) {
                mAdapter.changeSort(this.mSort);
                // A one-element array, so the anonymous task can set the flag from the background
                // thread and read it in onPostExecute on the UI thread.
                final boolean[] errorOccurred = {false};
                AsyncTask<Void, Void, FolderAndDocumentList> refreshTask =
                    new AsyncTask<Void, Void, FolderAndDocumentList>() {
                    @Override
                    protected FolderAndDocumentList doInBackground(Void... params) {
                        FolderAndDocumentList res = null;
                        try {
                            res = mAdapter.refreshList(false);
                        } catch (Exception e) {
                            errorOccurred[0] = true;
                            WDLog.getLog().printStackTrace(e);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(FolderAndDocumentList badge) {
                        // The list is repopulated only when refreshList threw nothing; after an
                        // error the current items stay.
                        if (!errorOccurred[0]) {
                            mAdapter.repopulate(badge.getItems());
                        }
                    }
                };
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mAdapter.sortAndReload(this.mSort);
            }
		}
    }

    public void reloadContent(ResultCode code, ErrorMessage errorMsg) {
        if (mAdapter == null) {
            return;
        }

        // The adapter gets every result, failures included. Only a success goes on to hide the
        // message and stop the progress.
        mAdapter.onFetchResultAvailable(code, errorMsg);

        if(code != ResultCode.SUCCESS) {
            return;
        }
        if (mMenu != null) {
            mItem = mMenu.findItem(R.id.refresh);
            setSelectAllVisibility();
        } 
        hideMessage();
        stopRefreshProgress();
    }

    @Override
    public void refreshContent() {
        if (mAdapter == null) {
            return;
        }
        
        // Avoids starting a refresh while a load is still running.
        if (mAdapter.isItemsLoading()) {
            return;
        }

        // A different account makes the current listing invalid, so the activity closes instead of
        // refreshing.
        if (isAccountChanged()) {
            WDLog.getLog().debug(TAG, "new account after refreshContent");
            finish();
            return;
        }

        setServerReachable(NetworkHelper.isDataNetworkAvailable(this));

        // Offline, the refresh stops here and no progress is shown.
        if (!isServerReachable) {
            return;
        }

        if (mMenu != null) {
            mItem = mMenu.findItem(R.id.refresh);
        }
        hideMessage();
        startRefreshProgress();

    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}


    /**
     * Adds a label to the search text
     *
     */
    private void addLabelToSearchText(Context context, SearchFilter searchFilter) {
        String newText = ValnoroUtils.getFilterNameFromSearchFilter(mContext, searchFilter);
        if (TextUtils.isEmpty(newText)) {
            return;
        }
        EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        if (searchEditText == null) {
            return;
        }
        String inputText = "";
        // inputText is empty, so start is 0 and the label begins the text.
        int start = inputText.length();
        // capitalize the filter label, for example name becomes Name
        newText = newText.substring(0, 1).toUpperCase() + newText.substring(1).toLowerCase();
        if ((start > 0) && (!Character.isSpaceChar(inputText.charAt(start - 1)))) {
            newText = " " + newText;
        }
        newText += ": ";
        // With label "Name: " (6 chars) and a hint of length h including its trailing space, the
        // gray span covers [6, 6 + h) and the cursor is put at 6, between label and hint.
        int labelLength = newText.length();
        String hint = ValnoroUtils.getFilterHintFromSearchFilter(mContext, searchFilter);
        hint = hint + " ";
        int hintLength = hint.length();


        newText = inputText + newText;
        newText += hint;
        Spannable word = new SpannableString(newText);

        int color = getResources().getColor(R.color.filter_title_gray);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        word.setSpan(fcs, start + labelLength, start + labelLength + hintLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Add the text to the EditText
        if (!mSearchView.hasFocus()) {
            mSearchView.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);
        }
        // Set before setText so the change listener skips this programmatic change.
        searchTextChanging = true;
        searchEditText.setText(word);
        searchEditText.setSelection(start + labelLength);

    }

    /**
     * Returns only the text not covered by a ForegroundColorSpan. addLabelToSearchText colors the
     * hint that way, so the hint is dropped and the typed text and filter label are kept. With
     * "Name: " followed by a 5-character gray hint, only "Name: " plus anything outside the span
     * comes back.
     */
    private String stripSpans(Spannable inputText) {

        String result = "";
        // nextSpanTransition returns the limit when no further transition exists, so i always
        // moves forward and the loop ends at the text length.
        for (int i = 0; i < inputText.length();) {
            int i2 = inputText.nextSpanTransition(i, inputText.length(), CharacterStyle.class);
            boolean containsForegroundSpan = false;
            CharacterStyle[] cStyles = inputText.getSpans(i, i2, CharacterStyle.class);
            for (CharacterStyle cs : cStyles) {
                if (cs instanceof ForegroundColorSpan) {
                    containsForegroundSpan = true;
                    break;
                }
            }

            // Runs with no style, or with only non-foreground styles, are copied. A single
            // ForegroundColorSpan anywhere in the run drops the whole run.
            if ((cStyles.length == 0) || !containsForegroundSpan ) {
                result += inputText.subSequence(i, i2).toString();
            }
            i = i2;
        }
        return result;
    }

    public static boolean hasDropboxSharedFolderId(FolderOrDocument document) {
		return ValnoroSdkCmis.isDropbox(document.getRoom()) && document.getSharedFolderId() != null;
	}
}
