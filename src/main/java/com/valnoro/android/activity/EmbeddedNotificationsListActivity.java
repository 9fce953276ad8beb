/*
 * Shows the user's embedded notifications and lets each one open its item or be hidden, alone or
 * as part of a multi-row selection. load runs a background task that can first publish the cached
 * list and then returns the server-synced list. show copies either list into mNotifications, which
 * is the list given to the adapter. Selection is kept as a set of notification UUIDs plus a
 * select-mode flag, read and toggled through public methods; the options menu offers hide only in
 * select mode. hide sends the chosen UUIDs to the web-only client and, on success, clears the
 * selection and reloads from the server.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.EmbeddedNotificationsListAdapter;
import com.valnoro.android.adapter.HomePageSharedWithMeSectionAdapter;
import com.valnoro.android.async.RequestPermissionTask;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.HideNotificationJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's notifications (shares, comments, requests). A row opens its item; in select mode
 * rows are picked and hidden together.
 */
public class EmbeddedNotificationsListActivity extends AbstractBaseRoboSherlockFragmentActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * request() asks only for page 0 at this size, so one load returns at most one page of this
     * many notifications; no later pages are fetched here.
     */
    private static final int PAGE_SIZE = 100;

    private EmbeddedNotificationsListAdapter mAdapter;
    /**
     * show clears and refills this same instance instead of replacing it, and this instance is
     * what onCreate hands to the adapter.
     */
    private final ArrayList<EmbeddedNotificationJson> mNotifications = new ArrayList<>();
    /**
     * Holds UUIDs rather than notification objects, so a selection still matches rows after a
     * reload replaces them with new objects.
     */
    private final Set<String> mSelected = new HashSet<>();
    /**
     * The first toggle sets this, and it stays true even after the last selected row is unticked;
     * only clearSelectionAndRefreshList resets it.
     */
    private boolean mSelectMode = false;
    private SwipeRefreshLayout mSwipe;

    /**
     * Tells the user why the item cannot be opened and offers to ask its owner for the permission
     * of the given kind.
     */
    public static void requestPermission(final Activity activity, final Account account, final RequestPermissionTask.PermissionType type,
                                         final PermissionRequestTypeExternalInterface requestType, final String guid, final String folder, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(activity.getString(R.string.document_no_view_permission_positive_button));
        dialog.setMessage(message);
        // the real click handler is set in onShow, so the dialog stays open while the task runs
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.comment_request_button), new Message());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // AlertDialog returns its buttons only once the dialog has been shown, which is
                // why the listener is attached here rather than before show().
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap starts a new task and passes the dialog along; nothing in this
                        // listener dismisses it.
                        new RequestPermissionTask(activity, type, guid, folder, false, account, dialog, requestType, false)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_activity);
        setTitle(R.string.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.empty)).setText(R.string.notifications);
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipe.setOnRefreshListener(this);
        mAdapter = new EmbeddedNotificationsListAdapter(this, mNotifications);
        ((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
        // Passing true shows the cached notifications first, before the network reply arrives.
        load(true);
    }

    private ValnoRoApiManager getApiManager() {
        return ValnoRoComponentManager.getValnoRoApiManager(this, getValnoRoAPIClient().getAccount());
    }

    /** Shows the cached notifications at once, then the server's. */
    private void load(final boolean cacheFirst) {
        new AsyncTask<Void, ArrayList<EmbeddedNotificationJson>, ArrayList<EmbeddedNotificationJson>>() {
            @Override
            protected ArrayList<EmbeddedNotificationJson> doInBackground(Void... voids) {
                try {
                    if (cacheFirst)
                        publishProgress(list(getApiManager().getCacheOnlyApiClient().listAllEmbeddedNotificationsList(request())));
                    return list(getApiManager().getSyncedCacheApiClient().listAllEmbeddedNotificationsList(request()));
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    // Null marks a failure; onPostExecute then keeps whatever list is already
                    // shown.
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(ArrayList<EmbeddedNotificationJson>... values) {
                show(values[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<EmbeddedNotificationJson> result) {
                // The swipe spinner stops whether the load succeeded or not.
                mSwipe.setRefreshing(false);
                if (result != null)
                    show(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A fresh request is built for every call: page 0, PAGE_SIZE rows, filter "ALL", newest first
     * because ascending is false.
     */
    private static ListAllNotificationsJson request() {
        ListAllNotificationsJson json = new ListAllNotificationsJson();
        PaginationJson page = new PaginationJson();
        page.setPageNumber(0);
        page.setPageSize(PAGE_SIZE);
        json.setPaginationJson(page);
        json.setFilter("ALL");
        json.setOrderAscending(false);
        return json;
    }

    /**
     * Keeps only items that are EmbeddedNotificationJson. A null list or null items gives an empty
     * list, which show displays as the empty state rather than leaving the old rows.
     */
    private static ArrayList<EmbeddedNotificationJson> list(ItemListJson items) {
        ArrayList<EmbeddedNotificationJson> list = new ArrayList<>();
        if (items != null && items.getItems() != null) {
            for (Object item : items.getItems()) {
                if (item instanceof EmbeddedNotificationJson)
                    list.add((EmbeddedNotificationJson) item);
            }
        }
        return list;
    }

    private void show(ArrayList<EmbeddedNotificationJson> notifications) {
        // The success path never passes null here, since list() always returns a list.
        if (notifications == null)
            return;
        mNotifications.clear();
        mNotifications.addAll(notifications);
        mAdapter.repopulateData(mNotifications);
        // The empty view is visible only when the new list has no rows.
        findViewById(R.id.empty).setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        load(false);
    }

    @Override
    public void refreshContent() {
        load(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The hide action exists only in select mode; toggling and clearing call
        // supportInvalidateOptionsMenu so this method runs again.
        if (mSelectMode)
            menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.hide).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // A copy is passed so the background request works on a fixed set even if the
            // selection changes or is cleared while it runs.
            hide(new HashSet<>(mSelected));
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode and clears ticks; only outside select mode does it close
        // the screen.
        if (mSelectMode)
            clearSelectionAndRefreshList();
        else
            super.onBackPressed();
    }

    private void hide(final Set<String> uuids) {
        // An empty set sends no request, for example when hide is tapped after every row was
        // unticked but select mode stayed on.
        if (uuids.isEmpty())
            return;
        new AsyncTask<Void, Void, Void>() {
            private Exception mError;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HideNotificationJson json = new HideNotificationJson();
                    json.setNotificationUuids(uuids);
                    // False limits hiding to the listed UUIDs.
                    json.setAllNotifications(false);
                    getApiManager().getWebOnlyApiClient().hideEmbeddedNotification(json);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    mError = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mError != null) {
                    // Falls back to toString when the exception has no localized message.
                    String text = mError.getLocalizedMessage() != null ? mError.getLocalizedMessage() : mError.toString();
                    Toast.makeText(EmbeddedNotificationsListActivity.this, text, Toast.LENGTH_LONG).show();
                    // On failure the selection and list stay as they were, so the user can try
                    // again.
                    return;
                }
                // Selection is cleared before the reload, and load(false) skips the cache step and
                // asks the server directly.
                clearSelectionAndRefreshList();
                load(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean getSelectMode() {
        return mSelectMode;
    }

    public boolean hasSelections() {
        return !mSelected.isEmpty();
    }

    public boolean isNotificationSelected(EmbeddedNotificationJson notification) {
        return mSelected.contains(notification.getNotificationUuid());
    }

    public void addRemoveSelectedNotification(EmbeddedNotificationJson notification) {
        // Toggles the UUID: remove returns false when it was absent, and then it is added. The
        // first tap on a row selects it, and a second tap unselects it.
        if (!mSelected.remove(notification.getNotificationUuid()))
            mSelected.add(notification.getNotificationUuid());
        mSelectMode = true;
        supportInvalidateOptionsMenu();
    }

    public void clearSelectionAndRefreshList() {
        mSelected.clear();
        mSelectMode = false;
        // Redraws the rows so their ticks vanish without reloading the data.
        mAdapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    /** The row menu: open the notification's item, or hide the notification. */
    public void prepareRowDialog(final EmbeddedNotificationJson notification) {
        // toFod may return null; the dialog then offers only hide and cancel.
        final FolderOrDocument fod = toFod(notification.getItemJson());
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(notification.getActionTitle())
                .setMessage(notification.getMessage());
        if (fod != null) {
            builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openItem(fod);
                }
            });
        }
        builder.setNeutralButton(R.string.hide, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Set<String> uuids = new HashSet<>();
                uuids.add(notification.getNotificationUuid());
                hide(uuids);
            }
        });
        // A null listener makes cancel only dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null).show();
    }

    private FolderOrDocument toFod(BaseJson itemJson) {
        return HomePageSharedWithMeSectionAdapter.getFodFromJson(itemJson, null);
    }

    private void openItem(FolderOrDocument fod) {
        // If the cached user data cannot be read, user stays null and the item is still opened
        // with it.
        UserDataJson user = null;
        try {
            user = getApiManager().getCacheOnlyApiClient().getUserData();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        // Anything that is not a WDFile goes to openFolder, which expects a workspace or folder.
        if (fod instanceof WDFile) {
            HomePageActivity.openDocument(this, getValnoRoAPIClient().getAccount(), fod, user);
        } else {
            HomePageActivity.openFolder(this, fod, user);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag is expected to be another view whose own tag is the notification;
        // any other tag is ignored.
        Object notification = v.getTag() instanceof View ? ((View) v.getTag()).getTag() : null;
        if (notification instanceof EmbeddedNotificationJson)
            prepareRowDialog((EmbeddedNotificationJson) notification);
    }
}
