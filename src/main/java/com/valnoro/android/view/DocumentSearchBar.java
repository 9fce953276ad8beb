/*
 * Provides the action-bar search field for the document lists: it picks a query hint from server
 * settings and from the calling activity's state, and on submit opens a search results list
 * through FolderAndDocumentListActivity.startActivity. When the server offers no advanced search,
 * or the calling list reports invalidOriginatingFilterType, expanding the field lays a gray
 * overlay over the activity content and hides the visible menu items, and collapsing undoes both.
 * If the caller supplied no user details, a background task fetches them before the first search.
 */
package com.valnoro.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.view.CollapsibleActionView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.Constants;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.base.AbstractBaseDrawerActivity;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.json.UserDataJson;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Search Bar UI component
 */
public class DocumentSearchBar extends SearchView implements CollapsibleActionView  {

    private static final String TAG = DocumentSearchBar.class.getCanonicalName();

    public static final int SEARCH_REQUEST_CODE = 56;


    private AbstractBaseDrawerActivity mCallingActivity = null;
    private LinearLayout mGrayLayout = null;

    private ValnoRoAPIClient mApiClient;
    private String mWorkspaceID;
    private String mConnectorUuid;
    private String mFilePath;
    private MenuItem mSearchItem;
    private Resources mRes;
    private UserDataJson mUserDetails;
    private GetUserDetailsForSearchTask mGetUserDetailsTask;
    private Menu mMenu;
    /**
     * Holds the menu positions that were visible when the overlay appeared, and
     * showMenuItems(true) shows exactly these again, so the menu must keep its order between
     * hiding and restoring.
     */
    private Set<Integer> myShownMenuItems = new HashSet<Integer>();

    public DocumentSearchBar(AbstractBaseDrawerActivity activity, ValnoRoAPIClient apiClient, Menu menu,
                             android.content.Context context, MenuItem menuItem, String filePath, String workspaceID, UserDataJson userDetails){
        super(context);
        mFilePath = filePath;
        mWorkspaceID = workspaceID;
        mSearchItem = menuItem;
        mUserDetails = userDetails;
        mRes = getResources();
        mCallingActivity = activity;
        mApiClient = apiClient;


        String showNewSearch = ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH);
        // Advanced search counts as enabled whenever the server value exists at all, whatever its
        // content.
        boolean isAdvancedSearchEnabled = (showNewSearch != null) ? true : false;

        // All three flags stay false when the calling activity is not a
        // FolderAndDocumentListActivity.
        boolean isOriginatingFilterWorkspace = false, isInRecentLocations = false, isOfflineAccess = false;
        if(mCallingActivity instanceof FolderAndDocumentListActivity){
            FolderAndDocumentListActivity folderActivity = (FolderAndDocumentListActivity)activity;
            isOriginatingFilterWorkspace = folderActivity.invalidOriginatingFilterType();
            isInRecentLocations = folderActivity.isInRecentLocations();
            isOfflineAccess = folderActivity.isInOfflineAccess();
        }

        //set suggestion text in Search bar
        if(isAdvancedSearchEnabled && (!isOriginatingFilterWorkspace || isOfflineAccess)){
            setQueryHint(mRes.getString(R.string.search_hint_new));
        }else if(isAdvancedSearchEnabled && isInRecentLocations){
            setQueryHint(mRes.getString(R.string.search_text_hint));
        }else{
            setQueryHint(mRes.getString(R.string.search_hint));
        }

        OnSearchListener onSearchListener = new OnSearchListener();
        setOnQueryTextListener(onSearchListener);

        String language = Locale.getDefault().getLanguage();

        mMenu = menu;

        try {
            if (language.equals("ja")) {
                SearchAutoComplete searchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);
                // Enlarges the query text for Japanese, and if the view is missing or of another
                // type the exception is caught and the default size stays.
                searchAutoComplete.setTextSize(17);
            }
        }catch (Exception e){
        }
    }

    public void setConnectorUuid(String connectorUuid) {
        this.mConnectorUuid = connectorUuid;
    }



    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();

        boolean isOriginatingFilterWorkspace = false;
        if(mCallingActivity instanceof FolderAndDocumentListActivity){
            FolderAndDocumentListActivity folderActivity = (FolderAndDocumentListActivity)mCallingActivity;
            isOriginatingFilterWorkspace = folderActivity.invalidOriginatingFilterType();
        }

        String showNewSearch = ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH);
        boolean isNewSearchEnabled = (showNewSearch != null) ? true : false;

        //if old search or workspace and new search on draw gray layout on document list view
        if(!isNewSearchEnabled || isOriginatingFilterWorkspace) {
            showGrayLayer(true);
        }
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();

        boolean isOriginatingFilterWorkspace = false;
        if(mCallingActivity instanceof FolderAndDocumentListActivity){
            FolderAndDocumentListActivity folderActivity = (FolderAndDocumentListActivity)mCallingActivity;
            isOriginatingFilterWorkspace = folderActivity.invalidOriginatingFilterType();
        }

        String showNewSearch = ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH);
        boolean isNewSearchEnabled = (showNewSearch != null) ? true : false;

        //if old search or workspace and new search off draw gray layout on document list view
        if(!isNewSearchEnabled || isOriginatingFilterWorkspace) {
            showGrayLayer(false);
        }
    }

    private void showGrayLayer(boolean yesOrNo) {
        if(yesOrNo) {
            // The overlay is created on the first expand and is then reused by toggling its
            // visibility.
            if (mGrayLayout == null) {
                // Attaches to the first child of the activity content view, so the full-size gray
                // layer covers the activity's own layout.
                ViewGroup rootView =
                        (ViewGroup) ((ViewGroup) mCallingActivity.findViewById(android.R.id.content)).getChildAt(0);

                mGrayLayout = new LinearLayout(mCallingActivity);
                LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                final int gray = mCallingActivity.getResources().getColor(R.color.search_list_background_color);
                mGrayLayout.setBackgroundColor(gray);
                mGrayLayout.setLayoutParams(listLayoutParams);
                mGrayLayout.setOrientation(LinearLayout.VERTICAL);
                rootView.addView(mGrayLayout);

                //Handle close search by clicking on gray layout
                mGrayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the gray area hides it and collapses the search item, which
                        // ends the search without a query.
                        mGrayLayout.setVisibility(GONE);
                        collapseView();
                    }
                });
            } else {
                mGrayLayout.setVisibility(VISIBLE);
            }
            // Hiding the menu first records which items were visible, so showing them later does
            // not reveal items that were hidden before the search.
            showMenuItems(false);
        }else{
            //Remove gray layout
            if(mGrayLayout != null){
                mGrayLayout.setVisibility(GONE);
            }
            showMenuItems(true);
        }
    }

    private void saveShownMenuItems(){
        myShownMenuItems.clear();

        // Example: a three-item menu with item 1 hidden saves {0, 2}; hiding turns off 0 and 2,
        // and restoring turns on only 0 and 2.
        for(int i = 0; i < mMenu.size(); i++){
            MenuItem item = mMenu.getItem(i);
            if(item.isVisible()){
                myShownMenuItems.add(i); //Save shown menu position index
            }
        }
    }

    public void showMenuItems(boolean yesOrNo){
        if(!yesOrNo){
            saveShownMenuItems();
        }

        // When called with true before any hide, this restores whatever set was saved last, which
        // is empty at first.
        for(Integer index: myShownMenuItems){
            MenuItem item =  mMenu.getItem(index);
            item.setVisible(yesOrNo);
        }
    }

    //When search triggered
    public void onSearchRequest(String prefix){
        // Without cached user details the search waits for the background fetch and starts in its
        // onPostExecute; otherwise it starts at once.
        if(mUserDetails == null) {
            mGetUserDetailsTask = new GetUserDetailsForSearchTask(mApiClient, prefix);
            mGetUserDetailsTask.execute();
        }else{
            startSearchActivity(prefix);
        }
    }

    private void startSearchActivity(String prefix){
        FolderAndDocumentListActivity.startActivity(mCallingActivity,
                Constants.SEARCH_REQUEST, prefix,
                mWorkspaceID, mRes.getString(R.string.search_text_hint),
                mFilePath, null,
                mUserDetails,
                false, true, null, null,
                mConnectorUuid, null);
    }

    public boolean isSearchBarVisible(){
        // True only while the overlay exists and is shown.
        return mGrayLayout != null && mGrayLayout.getVisibility() == VISIBLE;
    }

    public void collapseView(){
        mSearchItem.collapseActionView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Any visibility change cancels a pending user-details fetch, and AsyncTask then runs
        // onCancelled instead of onPostExecute, so the spinner is dismissed and no search starts.
        if(mGetUserDetailsTask != null){
            mGetUserDetailsTask.cancel(true);
            mGetUserDetailsTask = null;
        }
    }

    private class GetUserDetailsForSearchTask extends AsyncTask<Void, Void, UserDataJson>{
        private ValnoRoAPIClient mApiClient;
        private ProgressDialog mSpinner;
        private String mPrefix;

        public GetUserDetailsForSearchTask(ValnoRoAPIClient firstApiClient, String prefixStr) {
            mApiClient = firstApiClient;
            mPrefix = prefixStr;
            // The non-cancelable spinner is shown as soon as the task is constructed, before
            // execute is called.
            mSpinner = new ProgressDialog(mCallingActivity, 0);
            mSpinner.setCancelable(false);
            mSpinner.setMessage(mCallingActivity.getString(R.string.loading));
            mSpinner.show();
        }

        @Override
        protected UserDataJson doInBackground(Void... params) {
            try{
                return ValnoRoComponentManager.getValnoRoApiManager(mCallingActivity, mApiClient.getAccount())
                        .getSyncingWebAndUpdateCacheApiClient().getUserData();
            } catch (Exception e) {
                Log.e(TAG, "Unable to get user details for search component");
                WDLog.getLog().printStackTrace(e);
            }


            return null;
        }

        @Override
        protected void onCancelled(UserDataJson userData) {
            mSpinner.dismiss();
        }

        @Override
        protected void onPostExecute(UserDataJson userData) {
            // The spinner is dismissed before the cancel check, so it closes whatever the outcome.
            mSpinner.dismiss();
            if(isCancelled()) {
                return;
            }

            if(userData != null) {
                // Stored in the outer field so later submits call startSearchActivity directly.
                mUserDetails = userData; //Cache userDetail
                startSearchActivity(mPrefix);
            }
        }
    }

    private class OnSearchListener implements OnQueryTextListener{

        @Override
        public boolean onQueryTextSubmit(String prefix) {
            // Collapses the field, removing any overlay, before the search is launched, and
            // returning true marks the submit as handled by this listener.
            collapseView();
            onSearchRequest(prefix);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to SearchView's default handling.
            return false;
        }

    }
}
