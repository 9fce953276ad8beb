/*
 * Each test starts one screen through Robolectric's setup, which creates, starts and resumes it.
 * The intent comes from intent(). Before each test, setUp registers an account with the account
 * manager, stores its server address both on the account and in the shared preferences, and makes
 * it the active account. Most tests then idle the main looper for a second, so that work the
 * screen posted while starting runs before the checks.
 */
package com.valnoro.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.adapter.WorkspaceListAdapter;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.json.UserDataJson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the signed-in list screens the way LaunchActivity does ("activeAccount", "user_detail")
 * for an account whose server cannot be reached, and checks their lists and drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListScreensStartTest {

    /**
     * Shared by setUp and intent(), so the screens get the same Account the manager holds.
     */
    private Account account;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The name joins the email and host:port with "@@". The same host and port are stored at
        // the next steps.
        account = new Account("ann@company.example@@127.0.0.1:9", "com.valnoro.android.authenticator");
        // Password "refresh" and no initial user data; the server URL is added just below.
        AccountManager.get(context).addAccountExplicitly(account, "refresh", null);
        AccountManager.get(context).setUserData(account, "server_url", "https://127.0.0.1:9");
        // commit writes synchronously, so the values are in place before any screen reads them.
        ValnoroSDKUtils.getSharedPreferences(context).edit().putString("LAST_USED_ACCOUNT_NAME", account.name)
                .putString("last_used_server_url", "127.0.0.1:9").commit();
        ValnoRoAccountManager.setActiveAccount(account, context);
        NavigationListAdapter.clearSelections();
    }

    private Intent intent(Class<?> screen) {
        // Both extras are set, and the user details are an empty UserDataJson, since no server
        // answers.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("activeAccount", account)
                .putExtra("user_detail", new UserDataJson());
    }

    @Test
    public void workspaceListShowsItsListAndDrawer() {
        WorkspaceListActivity activity = Robolectric.buildActivity(WorkspaceListActivity.class, intent(WorkspaceListActivity.class)).setup().get();
        // Moves the looper clock forward by one second and runs the tasks that are due by then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getListAdapter() instanceof WorkspaceListAdapter);
        assertNotNull(activity.findViewById(android.R.id.list));
        // The drawer has at least one entry after start-up.
        assertTrue(activity.getNavListAdapter().getCount() > 0);
        // On the workspace list, the drawer's selected item is not HOME.
        assertTrue(NavigationListAdapter.getItemSelected().getItemType() != DrawerItem.DrawerItemType.HOME);
    }

    @Test
    public void homePageShowsItsSections() {
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class, intent(HomePageActivity.class)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // These ids come from the app module's R, not the SDK's.
        assertNotNull(activity.findViewById(com.valnoro.android.R.id.hp_favorites_list));
        assertNotNull(activity.findViewById(com.valnoro.android.R.id.hp_recent_list));
    }

    @Test
    public void sharedWithMeShowsItsList() {
        SharedWithMeListActivity activity = Robolectric.buildActivity(SharedWithMeListActivity.class, intent(SharedWithMeListActivity.class)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // instanceof also fails on null, so this checks both that the view exists and its type.
        assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);
        assertNotNull(activity.getListAdapter());
    }

    @Test
    public void notificationsShowTheirList() {
        // Started with no intent, so no account; only the list view is checked, and the looper is
        // not idled.
        EmbeddedNotificationsListActivity activity = Robolectric.buildActivity(EmbeddedNotificationsListActivity.class).setup().get();
        assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);
    }
}
