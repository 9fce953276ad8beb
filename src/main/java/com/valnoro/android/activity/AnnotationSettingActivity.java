/*
 * Shows, for one document, a list of the users who annotated it, each with a checkbox that sets
 * whether their annotations are visible. Picking a user opens a list of that user's annotations by
 * page, and picking an annotation returns its page, type and bounds to the caller. Both lists
 * share one ListView and are swapped by background tasks: LoadAnnotationUserTask fills mUserList
 * for UserListAdapter, LoadAnnotations fills mAnnotationList for PageAnnotationListAdapter, and
 * EnableUserAnnotationTask sends each checkbox change to the server. mIsUserList records which
 * list is showing, so home and back go from the page list to the user list before leaving. A
 * bundle of user id, database id, list flag and scroll position goes out with the result and can
 * be passed back in to reopen the same page list.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockListActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.AnnotationUser;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AnnotationSettingActivity extends AbstractBaseRoboSherlockListActivity {
    
    /**
     * Keys shared by the saved-instance bundle, the user info bundle put in results and the bundle
     * read back in onCreate, so all three must use the same names.
     */
    private final static String USER_ID = "user_id";
    private final static String ID = "user_int_id";
    private final static String PREVIOUS_POSITION = "previous_first_visible_item";
    private final static String IS_USER_LIST = "is_user_list";
    
    /**
     * After loading, index 0 holds a synthetic all-annotations entry and, when found, index 1
     * holds the current account's own entry renamed to the my-annotations label; UserListAdapter
     * rows map one to one onto this list.
     */
    private List<AnnotationUser> mUserList;
    private String mUserEmailId;
    /**
     * Server id of the user whose annotations are listed; -1 means none is chosen, which sends
     * onCreate to the user list and makes LoadAnnotations skip its request.
     */
    private long mUserDbId;
    /**
     * True while the user list is shown and false for a user's page list; home and back read it to
     * decide whether to go back one level or leave.
     */
    private boolean mIsUserList;
    /**
     * Set once any visibility request is created, then returned as the update_annotation extra so
     * the caller can tell whether settings changed.
     */
    private boolean mIsAnnotationSettingChanged;
    private String mDocumentGuid;
    /**
     * One single-entry map per row, keyed by the annotation's page number, so each row carries
     * both its page and its annotation.
     */
    private ArrayList<Map<Integer, Annotation>> mAnnotationList;
    private UserListAdapter mUserListAdapter;
    /**
     * First visible row of the page list, restored with setSelection after annotations load.
     */
    private int mPrevFirstVisibleItem;
    /**
     * Kept so onDestroy can cancel a user load that is still running.
     */
    private LoadAnnotationUserTask mLoadAnnotationUserTask;

    @Override
    protected void doOnDrawerClose() {
    }

    private ListView getListView() {
        return getBaseListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotation_setting);
        initActionBar();

        // Extra set by startActivityForResult below; every server call on this screen is scoped to
        // this document.
        mDocumentGuid = getIntent().getStringExtra("document_guid");
        
        ParameterVerifier.verifyNonEmptyString(mDocumentGuid,
                "Document guid cannot be null or empty");

        // Restore order is saved state first, then a user info bundle passed by the caller;
        // otherwise the screen starts fresh on the user list with no user chosen.
        if (savedInstanceState != null) {
            loadUserInfoFromBundle(savedInstanceState);
        } else if (getIntent().hasExtra("annotation_setting_user_info")) {
            loadUserInfoFromBundle(getIntent().getBundleExtra(
                    "annotation_setting_user_info"));
        } else {
            mIsUserList = true;
            mUserDbId = -1;
        }

        // A page list needs both a chosen user id and that user's mail; with an id but no mail
        // there is nothing to show and the screen closes.
        if (mIsUserList || mUserDbId == -1) {
            setUserListAdapter();
        } else if (!TextUtils.isEmpty(mUserEmailId)) {
            setPageListAdapter(mUserEmailId);
        } else {
            finishActivity();
        }

        // Routes row clicks to onListItemClick, where only page-list rows act; user rows respond
        // through the checkbox and icon listeners set in UserListAdapter.
        getListView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                ListView listView = (ListView) av;
                onListItemClick(listView, v, pos, id);
            }
        });
    }
    
    /**
     * Missing keys fall back to false, null, -1 and 0, so an empty bundle still leads onCreate to
     * the user list because the id falls back to -1.
     */
    private void loadUserInfoFromBundle(Bundle bundle) {
        mIsUserList = bundle.getBoolean(IS_USER_LIST);
        mUserEmailId = bundle.getString(USER_ID);
        mUserDbId = bundle.getLong(ID, -1);
        mPrevFirstVisibleItem = bundle.getInt(PREVIOUS_POSITION, 0);
    }
    

    @Override
    public void refreshContent() {
    }

    private void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home mirrors handleClose: from a page list it reloads the user list, and from the user
        // list it returns a result carrying only the changed flag, then closes.
        switch (item.getItemId()) {
        case android.R.id.home:
            if (!mIsUserList) {
                setUserListAdapter();
            } else {            	
                setResult(new Intent());
                finishActivity();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reloads users from the server each time, so coming back from a page list shows the current
     * checkbox state.
     */
    private void setUserListAdapter() {
        setTitle(getString(R.string.annotations));
        mIsUserList = true;
        mLoadAnnotationUserTask = new LoadAnnotationUserTask();
        mLoadAnnotationUserTask.execute();
    }

    private void showNoAnnotations() {
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Acts only when the list was hidden, which happens after showLoading or showNoAnnotations;
     * the loading indicator is hidden separately by hideLoading.
     */
    private void hideNoAnnotations() {
        if (getListView().getVisibility() == View.GONE) {
            findViewById(R.id.empty).setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the list and the empty view while a task runs; each task's onPostExecute calls
     * hideLoading and then shows one of them.
     */
    private void showLoading() {
        findViewById(R.id.empty).setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
        findViewById(R.id.pbr_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.pbr_loading).setVisibility(View.GONE);
    }

    /**
     * Clears mIsUserList before the load starts, so home or back pressed while loading returns to
     * the user list.
     */
    private void setPageListAdapter(String userEmail) {
        mIsUserList = false;
        mUserEmailId = userEmail;
        setTitle(userEmail);
        new LoadAnnotations().execute();
    }

    /**
     * Flattens the page-to-annotations map into rows in map iteration order; for example {3: [a,
     * b], 5: [c]} gives the rows {3:a}, {3:b}, {5:c}. Rows are appended, so the caller must start
     * from a fresh list; a null map adds nothing.
     */
    private void initPageAnnotationList(Map<Integer, List<Annotation>> annotationMap) {

        if (annotationMap != null) {
            for (Entry<Integer, List<Annotation>> annotationEntry : annotationMap.entrySet()) {

                List<Annotation> annotations = annotationEntry.getValue();

                for (Annotation annotation : annotations) {
                    Map<Integer, Annotation> singleAnnotationMap = new HashMap<Integer, Annotation>();
                    singleAnnotationMap.put(annotationEntry.getKey(), annotation);
                    mAnnotationList.add(singleAnnotationMap);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Id and mail are written only for the page list; on the user list they are left out and
        // loadUserInfoFromBundle falls back to null and -1.
        outState.putBoolean(IS_USER_LIST, mIsUserList);
        if (!mIsUserList) {
            outState.putString(USER_ID, mUserEmailId);
            outState.putLong(ID, mUserDbId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and applies the list flag, mail and id from the saved bundle again.
        mIsUserList = savedInstanceState.getBoolean(IS_USER_LIST);
        mUserEmailId = savedInstanceState.getString(USER_ID);
        mUserDbId = savedInstanceState.getLong(ID);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        if (!mIsUserList) {
            processPageListItemClick(position);
        }

    }
    
    @Override
    public ListAdapter getListAdapter() {
    	ListAdapter adapter = getListView().getAdapter();
        // if list is partitioned we should return the original list adapter &
        // not the wrapper
        // list adapter
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            return adapter;
        }
    }

    /**
     * Turns the clicked row into a result for the caller: the type ordinal, the bounds as x1, y1,
     * x2, y2, a zero-based page index and the user info bundle, then closes. If no annotations
     * were loaded, it closes without setting a result here.
     */
    private void processPageListItemClick(int position) {
        int annotationType = -1;
        Intent intent = new Intent();
        if (mAnnotationList != null) {
            float[] annotationCoordinates = new float[4];
            Map<Integer, Annotation> annotationMap = mAnnotationList.get(position);
            // Each row map holds exactly one entry, added by initPageAnnotationList.
            Entry<Integer, Annotation> annotationEntry = annotationMap.entrySet().iterator().next();
            Annotation annotation = annotationEntry.getValue();
            if (annotation instanceof TextCommentAnnotation) {
                Rectangle rect = ((TextCommentAnnotation) annotation).getRectangle();
                annotationType = AnnotationType.TEXT_COMMENT.ordinal();
                if (rect != null) {
                    annotationCoordinates[0] = rect.getX1();
                    annotationCoordinates[1] = rect.getY1();
                    annotationCoordinates[2] = rect.getX2();
                    annotationCoordinates[3] = rect.getY2();
                    intent.putExtra("annotation_coordinates", annotationCoordinates);
                }

            } else if (annotation instanceof FreeDrawing) {
                Rectangle rect = ((FreeDrawing) annotation).getRectangle();
                annotationType = AnnotationType.FREE_DRAWING.ordinal();
                
                if (rect != null) {
                    annotationCoordinates[0] = rect.getX1();
                    annotationCoordinates[1] = rect.getY1();
                    annotationCoordinates[2] = rect.getX2();
                    annotationCoordinates[3] = rect.getY2();
                    intent.putExtra("annotation_coordinates", annotationCoordinates);
                }
                
            } else if (annotation instanceof StraightLine) {
                Rectangle rect = ((StraightLine) annotation).getRectangle();
                annotationType = AnnotationType.LINE.ordinal();
                if (rect != null) {
                    annotationCoordinates[0] = rect.getX1();
                    annotationCoordinates[1] = rect.getY1();
                    annotationCoordinates[2] = rect.getX2();
                    annotationCoordinates[3] = rect.getY2();
                    intent.putExtra("annotation_coordinates", annotationCoordinates);
                }
                
            } else if (annotation instanceof HighlightAnnotation) {
                Rectangle rect = ((HighlightAnnotation) annotation).getRectangle();
                annotationType = AnnotationType.HIGHLIGHT.ordinal();
                if (rect != null) {
                    annotationCoordinates[0] = rect.getX1();
                    annotationCoordinates[1] = rect.getY1();
                    annotationCoordinates[2] = rect.getX2();
                    annotationCoordinates[3] = rect.getY2();
                    intent.putExtra("annotation_coordinates", annotationCoordinates);
                }
                
            }

            // The type is left out when the annotation is none of the four checked classes; the
            // page index and user info are added in every case.
            if (annotationType != -1) {
                intent.putExtra("annotation_type", annotationType);
            }

            // Page keys are shown as stored in the list and sent one lower, so the row labelled
            // with page 3 yields index 2.
            intent.putExtra("annotation_page_index", annotationEntry.getKey() - 1);
            // Lets the caller reopen this screen on the same user and scroll position by passing
            // this bundle back to startActivityForResult.
            intent.putExtra("annotation_setting_user_info", getUserInfoBundle());
            setResult(intent);
        }
        finishActivity();

    }
    
    /**
     * Home, back and page selection return through this overload, so each such result carries the
     * update_annotation flag and the viewer's result code.
     */
    private void setResult(Intent intent) {
        intent.putExtra("update_annotation", mIsAnnotationSettingChanged);
        setResult(ViewerFragment.ANNOTATION_SETTING_ACTIVITY_RESULT_CODE, intent);
    }

    /**
     * Captures the scroll position only while the page list is shown; on the user list it keeps
     * the last stored value.
     */
    private Bundle getUserInfoBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, mUserEmailId);
        bundle.putBoolean(IS_USER_LIST, mIsUserList);
        bundle.putLong(ID, mUserDbId);
        if (!mIsUserList) {
            mPrevFirstVisibleItem = getListView().getFirstVisiblePosition();
        }
        bundle.putInt(PREVIOUS_POSITION, mPrevFirstVisibleItem);
        return bundle;
    }

    /**
     * Position 0 is the synthetic all-annotations row: it sends one request for all users with id
     * -1 and flips every entry, itself included. Any other row updates that user locally and sends
     * a request with its id. The adapter is then refreshed so getView works out the all row again.
     */
    private void processUserListItemClick(int position, boolean checked) {
        if (mUserList != null) {
            if (position == 0 ) {
                enableAnnotationForUser(-1, checked, true);
                setCheckedAll(checked);
            } else {
                mUserList.get(position).setEnabled(checked);
                enableAnnotationForUser(mUserList.get(position).getId(), checked, false);
            }
            mUserListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Results are not awaited here; only failures are reported, through CommonExceptionHandler in
     * onPostExecute.
     */
    private void enableAnnotationForUser(long dbId, boolean enabled, boolean isAllUsers) {
        new EnableUserAnnotationTask(dbId, enabled, isAllUsers).execute();
    }

    // Check or Uncheck all the checkbox's
    private void setCheckedAll(boolean checkedState) {
        for (AnnotationUser item : mUserList) {
            item.setEnabled(checkedState);
        }
    }

    @Override
    public void onBackPressed() {
        if (handleClose()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when the activity should really close; from a page list it switches back
     * to the user list and consumes the back press.
     */
    private boolean handleClose() {
        if (mIsUserList) {
            setResult(new Intent());
            return true;
        } else {
            mIsUserList = true;
            setUserListAdapter();
            return false;
        }
    }

    /**
     * Uses request code 0, and the result comes back with ViewerFragment's result code. The
     * optional bundle is one returned earlier under annotation_setting_user_info, which makes
     * onCreate open that user's page list.
     */
    public static void startActivityForResult(Activity activity, Account account, String guid, Bundle userInfoBundle) {
        ParameterVerifier.verifyNonEmptyString(guid, "Document guid cannot be null or empty");
        
        Intent intent = new Intent(activity, AnnotationSettingActivity.class);
        intent.putExtra("activeAccount", account);
        intent.putExtra("document_guid", guid);
        if (userInfoBundle != null) {
            intent.putExtra("annotation_setting_user_info", userInfoBundle);
        }
        activity.startActivityForResult(intent, 0);
    }

    private void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only the user loading task is tracked; cancel(true) may interrupt its background thread,
        // and AsyncTask then skips onPostExecute.
        if (mLoadAnnotationUserTask != null
                && (mLoadAnnotationUserTask.getStatus() == AsyncTask.Status.RUNNING || mLoadAnnotationUserTask
                        .getStatus() == AsyncTask.Status.PENDING)) {
            mLoadAnnotationUserTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onValnoRoEventOccurred(int eventType, Bundle eventData) {
    }

    /**
     * Mail taken from the active account's name and compared with each user's id to find the
     * signed-in user's own entry.
     */
    private String getMyAnnotationsId() {
        return ValnoRoAccountManager.getMailFromAccountName(this, getValnoRoAPIClient().getAccount().name);
    }

    /**
     * Sends one visibility change, either for a single user or, with isAllUsers, for everyone.
     */
    private class EnableUserAnnotationTask extends AsyncTask<Void, Void, Boolean> {

        private long mDBId;
        private boolean mIsEnable;
        private boolean mIsAllUsers;
        private ResultCode mResultCode = null;

        public EnableUserAnnotationTask(long dbId, boolean isEnable, boolean isAllUsers) {
            mDBId = dbId;
            mIsEnable = isEnable;
            mIsAllUsers = isAllUsers;
            // The changed flag is set on the UI thread when the task is built, based on whether a
            // request will be tried, not on its outcome.
            if ((mDBId != -1 || mIsAllUsers) && !TextUtils.isEmpty(mDocumentGuid)) {
                mIsAnnotationSettingChanged = true;
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // With id -1 and not all users, nothing is sent and false is returned.
            if ((mDBId != -1 || mIsAllUsers) && !TextUtils.isEmpty(mDocumentGuid)) {
                try {
                    ValnoRoAPIClient apiClient = getValnoRoAPIClient();
                    if (apiClient != null) {
                        return apiClient.enableAnnotationVisibleForUser(mDBId, mDocumentGuid, mIsEnable,
                                mIsAllUsers);
                    }
                } catch (ValnoroNetworkException e) {
                    // Errors are stored for onPostExecute to report on the UI thread; account
                    // errors map to ACCOUNT_ERROR here, while server errors keep the exception's
                    // own code.
                    mResultCode = ResultCode.NETWORK_ERROR;
                } catch (ValnoRoAccountException e) {
                    mResultCode = ResultCode.ACCOUNT_ERROR;
                } catch (ValnoroServerException e) {
                    mResultCode = e.getResultCode();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isEnabled) {
            super.onPostExecute(isEnabled);
            if (mResultCode != null) {
                CommonExceptionHandler.handleError(AnnotationSettingActivity.this, mResultCode, null);
            }
        }

    }

    private class LoadAnnotationUserTask extends AsyncTask<Void, Void, List> {

        private ResultCode mResultCode = null;

        @Override
        protected void onPreExecute() {
            // Shows the loading indicator on the UI thread before the background call starts.
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected List doInBackground(Void... voids) {
            List list = null;
            try {
                ValnoRoAPIClient apiClient = getValnoRoAPIClient();
                // Checks for cancellation before the network call, so a task cancelled by
                // onDestroy before it runs skips the request.
                if (mDocumentGuid != null && apiClient != null && !isCancelled()) {
                    list = getValnoRoAPIClient().getAllAnnotationUsers(mDocumentGuid);
                }
            } catch (ValnoroNetworkException e) {
                mResultCode = ResultCode.NETWORK_ERROR;
            } catch (ValnoRoAccountException e) {
                mResultCode = e.getResultCode();
            } catch (ValnoroServerException e) {
                mResultCode = e.getResultCode();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            hideLoading();
            // An exception closes the screen after it is reported; a null list with no exception
            // is reported as a loading error and also closes the screen.
            if (mResultCode != null) {
                CommonExceptionHandler.handleError(AnnotationSettingActivity.this, mResultCode, null);
                finishActivity();
            } else {
                if (list == null) {
                    CommonExceptionHandler.handleError(AnnotationSettingActivity.this,
                            ResultCode.ANNOTATION_USERS_LOADING_ERROR, null);
                    finishActivity();
                } else {
                    if (!isCancelled()) {
                        // Accepted only when not cancelled; otherwise mUserList keeps its earlier
                        // contents.
                        mUserList = list;
                        if (mUserList != null && !mUserList.isEmpty()) {
                            for (int i = 0; i < mUserList.size(); i++) {
                                // User ids are either a lone mail or two comma-separated parts
                                // whose second part is the mail; the trimmed mail is compared with
                                // the account's. A value with one comma uses its second part,
                                // while a value with no comma or with two commas uses its first
                                // part.
                                String userId = mUserList.get(i).getUserId();
                                String[] details = userId.split(",");
                                String userEmail = (details.length == 2) ? details[1].trim() : details[0].trim();
                                if (userEmail.equals(getMyAnnotationsId())) {
                                    // Moves the match to the front and replaces its id with the
                                    // my-annotations label; only the first match is handled.
                                    if (i != 0) {
                                        mUserList.add(0, mUserList.remove(i));
                                        mUserList.get(0).setUserId(getText(R.string.my_annotations).toString());
                                    } else {
                                        mUserList.get(0).setUserId(getText(R.string.my_annotations).toString());
                                    }
                                    break;
                                }
                            }
                            // Inserted after the move, so the final order is the all row at 0, the
                            // signed-in user at 1 when present, then the rest in server order;
                            // UserListAdapter relies on these positions.
                            AnnotationUser allAnnotations = new AnnotationUser();
                            allAnnotations.setUserId(getText(R.string.all_annotations).toString());
                            mUserList.add(0, allAnnotations);
                        }
                    }
                }
            }

            // An empty server list leaves mUserList empty and shows the empty view instead of an
            // adapter.
            if (mUserList == null || mUserList.isEmpty()) {
                showNoAnnotations();
            } else {
                hideNoAnnotations();
                mUserListAdapter = new UserListAdapter(AnnotationSettingActivity.this);
                setListAdapter(mUserListAdapter);
            }
        }
    }

    /**
     * Loads the chosen user's annotations grouped by page and shows them as
     * PageAnnotationListAdapter rows.
     */
    private class LoadAnnotations extends AsyncTask<Void, Void, Map> {

        private ResultCode mResultCode = null;

        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected Map doInBackground(Void... voids) {

            Map<Integer, List<Annotation>> map = null;
            try {
                ValnoRoAPIClient apiClient = getValnoRoAPIClient();
                // With no user chosen, the request is skipped and the null result falls through to
                // the loading-error branch.
                if (mUserDbId != -1 && apiClient != null) {
                    map = apiClient.getAllAnnotationsForUser(mUserDbId, mDocumentGuid);
                }
            } catch (ValnoroNetworkException e) {
                mResultCode = ResultCode.NETWORK_ERROR;
            } catch (ValnoRoAccountException e) {
                mResultCode = e.getResultCode();
            } catch (ValnoroServerException e) {
                mResultCode = e.getResultCode();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            hideLoading();
            // A null map does not close the screen: after it is reported, the screen falls back to
            // the user list. An empty map shows the empty view while the page list stays the
            // current mode.
            if (mResultCode != null) {
                CommonExceptionHandler.handleError(AnnotationSettingActivity.this, mResultCode, null);
                finishActivity();
            } else {
                if (map != null) {
                    if (!isCancelled()) {
                        // A fresh list on each load, because initPageAnnotationList only appends.
                        mAnnotationList = new ArrayList<Map<Integer, Annotation>>();
                        if (map.isEmpty()) {
                            showNoAnnotations();
                        } else {
                            initPageAnnotationList(map);
                            hideNoAnnotations();
                            setListAdapter(new PageAnnotationListAdapter(AnnotationSettingActivity.this));
                            // Restores the scroll position carried in the user info bundle, which
                            // is 0 when none was passed.
                            getListView().setSelection(mPrevFirstVisibleItem);
                        }
                    }

                } else {
                    CommonExceptionHandler.handleError(AnnotationSettingActivity.this,
                            ResultCode.ANNOTATION_LOADING_ERROR, null);
                    setUserListAdapter();
                }
            }
        }

    }

    /**
     * Binds mUserList rows: a checkbox that toggles visibility, a title and, on every row but the
     * all row, an icon whose container opens that user's annotations.
     */
    private class UserListAdapter extends BaseAdapter {

        private Context mContext;

        /**
         * One shared listener that reads the row from the checkbox tag, which getView sets again
         * on every bind because rows are recycled.
         */
        private OnClickListener mCheckboxListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                processUserListItemClick((Integer) view.getTag(), cb.isChecked());
            }
        };

        public UserListAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int annotePosition, View convertView, ViewGroup parent) {

            View currentView = convertView;

            ViewHolder viewHolder = null;
            // Each recycled row is inflated once, and its children are cached in a ViewHolder
            // stored as the row's tag.
            if (currentView == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                currentView = inflater.inflate(R.layout.list_row_annotation_setting, null);
                viewHolder = new ViewHolder((CheckBox) currentView.findViewById(R.id.chk_anno_setting),
                        (ImageView) currentView.findViewById(R.id.img_my_annote),
                        (TextView) currentView.findViewById(R.id.tv_anno_setting_title));
                currentView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) currentView.getTag();
            if (annotePosition != 0) {
                viewHolder.mImageView.setVisibility(View.VISIBLE);
                ((RelativeLayout)viewHolder.mImageView.getParent()).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mUserList != null) {
                            String userId;
                            // Row 1 with the my-annotations label no longer holds the real id, so
                            // the account's mail is used for the title instead.
                            if (annotePosition == 1
                                    && mUserList.get(annotePosition).getUserId()
                                            .equals(getText(R.string.my_annotations))) {
                                userId = getMyAnnotationsId();
                            } else {
                                userId = mUserList.get(annotePosition).getUserId();
                            }
                            mUserDbId = mUserList.get(annotePosition).getId();
                            // Enable If not enabled
                            if (!mUserList.get(annotePosition).isEnabled()) {
                                enableAnnotationForUser(mUserDbId, true, false);
                            }
                            // Also marks the row enabled and sends an enable request for this id
                            // before switching to the page list.
                            processUserListItemClick(annotePosition, true);
                            setPageListAdapter(userId);
                        }
                    }
                });
            } else {
                viewHolder.mImageView.setVisibility(View.GONE);
            }
            viewHolder.mTextView.setText(mUserList.get(annotePosition).getUserId());
            viewHolder.mCheckbox.setTag(annotePosition);
            viewHolder.mCheckbox.setOnClickListener(mCheckboxListener);

            // Works out the all row on each bind. The count includes the all row itself, so
            // reaching size minus one means exactly one entry is off. With the all row plus three
            // users, three users on and the all row off gives 3, which turns the all row on; the
            // all row on with one user off also gives 3 and turns it off. The state is written
            // back to mUserList.
            if (annotePosition == 0) {
                int enabled = 0;
                for (AnnotationUser user : mUserList) {
                    if (user.isEnabled()) {
                        enabled++;
                    }
                }
                if (enabled == (getCount() - 1)) {
                    if (!mUserList.get(0).isEnabled()) {
                        viewHolder.mCheckbox.setChecked(true);
                        mUserList.get(0).setEnabled(true);
                    } else {
                        viewHolder.mCheckbox.setChecked(false);
                        mUserList.get(0).setEnabled(false);
                    }
                }
            }
            // Applied last, so the checkbox reflects the model after the adjustment above.
            viewHolder.mCheckbox.setChecked(mUserList.get(annotePosition).isEnabled());
            return currentView;
        }

        /**
         * Holder for the list items.
         */
        private class ViewHolder {
            CheckBox mCheckbox;
            ImageView mImageView;
            TextView mTextView;

            public ViewHolder(CheckBox checkbox, ImageView imageView, TextView textView) {
                mCheckbox = checkbox;
                mImageView = imageView;
                mTextView = textView;
            }
        }
    }

    /**
     * Binds each mAnnotationList row to a page label, a type name and a type icon tinted from the
     * annotation's color.
     */
    private class PageAnnotationListAdapter extends BaseAdapter {

        private Context mContext;

        public PageAnnotationListAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mAnnotationList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAnnotationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int annotePosition, View convertView, ViewGroup parent) {

            View currentView = convertView;

            ViewHolder viewHolder = null;
            if (currentView == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                currentView = inflater.inflate(R.layout.list_row_annotation_page, null);
                viewHolder = new ViewHolder((ImageView) currentView.findViewById(R.id.img_annote_type),
                        (TextView) currentView.findViewById(R.id.txt_page),
                        (TextView) currentView.findViewById(R.id.txt_annote_type));
                currentView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) currentView.getTag();

            Map<Integer, Annotation> annotationMap = mAnnotationList.get(annotePosition);
            Entry<Integer, Annotation> annotationEntry = annotationMap.entrySet().iterator().next();

            // The page key is shown as stored, without the minus one applied in the result.
            viewHolder.mTxtView_Page.setText(getString(R.string.text_page) + annotationEntry.getKey());
            Annotation annotation = annotationEntry.getValue();
            if (annotation instanceof TextCommentAnnotation) {
                viewHolder.mTxtView_AnnoteType.setText(getString(R.string.annotation_text_comment));
                int color  = AnnotationUtils.getColorForTextComment(mContext, ((TextCommentAnnotation) annotation).getAnnotationColor());
                viewHolder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getTextCommentIcon(mContext, color));

            } else if (annotation instanceof FreeDrawing) {
                viewHolder.mTxtView_AnnoteType.setText(getString(R.string.annotation_free_drawing));
                int color = AnnotationUtils.getColorForFreeDrawing(mContext, ((FreeDrawing) annotation).getAnnotationColor());
                viewHolder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getFreeDrawingIcon(mContext,color));
                // A free drawing whose strokes each have exactly two points is labelled and drawn
                // as a straight line. Two strokes of two points each become a straight line, while
                // any stroke with three points, or no strokes at all, keeps the free drawing
                // label. The click result still reports it as a free drawing.
                List<FreeDrawnElements> freeDrawnElements = ((FreeDrawing)annotation).getFreeElements();
                if(freeDrawnElements!=null && freeDrawnElements.size()>0) {
                    boolean isStraingtLine = true;
                    for(FreeDrawnElements freeDrawnElement : freeDrawnElements) {
                        if(freeDrawnElement.getStrokedPathPoints().size()!=2) {
                            isStraingtLine = false;
                            break;
                        }
                    }
                    if(isStraingtLine) {
                        viewHolder.mTxtView_AnnoteType.setText(getString(R.string.annotation_straight_line));
                        viewHolder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getStraightLineIcon(mContext,color));
                    }
                }
            } else if (annotation instanceof HighlightAnnotation) {
                viewHolder.mTxtView_AnnoteType.setText(getString(R.string.annotation_highlighted_text));
                int color = AnnotationUtils.getColorForHighlight(mContext, ((HighlightAnnotation) annotation).getAnnotationColor());
                viewHolder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getHighlightIcon(mContext, color));

            } else if (annotation instanceof StraightLine) {
                viewHolder.mTxtView_AnnoteType.setText(getString(R.string.annotation_straight_line));
                // Straight lines take their color from the free-drawing color mapping.
                int color = AnnotationUtils.getColorForFreeDrawing(mContext, ((StraightLine) annotation).getAnnotationColor());

                viewHolder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getStraightLineIcon(mContext,color));
            }
            return currentView;
        }

        private class ViewHolder {
            TextView mTxtView_Page;
            TextView mTxtView_AnnoteType;
            ImageView mImgView_AnnoteType;

            public ViewHolder(ImageView imgView, TextView txtViewPage, TextView txtViewAnnote) {
                mImgView_AnnoteType = imgView;
                mTxtView_Page = txtViewPage;
                mTxtView_AnnoteType = txtViewAnnote;
            }
        }
    }
}
