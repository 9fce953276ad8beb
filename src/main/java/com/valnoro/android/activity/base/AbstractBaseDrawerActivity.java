/*
 * Wraps a subclass's activity content in a left navigation drawer and manages that drawer.
 * addLeftDrawerView moves the window's decor content into an inflated DrawerLayout. It fills the
 * header from the account captured in onCreate, then wires a navigation list, an accounts list and
 * the bottom buttons to one shared click listener. Many methods dereference mDrawerLayout,
 * mNavList, mNavigationListAdapter or mDrawerToggle, so they need addLeftDrawerView to have run
 * first. Closing the drawer collapses the accounts layer and can fire the subclass's
 * doOnDrawerClose hook once. configSearchMenuItem builds or reuses the menu's search bar and
 * decides whether it is visible.
 */
package com.valnoro.android.activity.base;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.activity.LogoutActivity;
import com.valnoro.android.adapter.AccountListAdapter;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.dialog.ConfirmSignoutDialog;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.utils.CommonMenuHandler;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.json.UserDataJson;

public abstract class AbstractBaseDrawerActivity extends GoodAppCompatActivity {

    /**
     * Active account snapshot taken in onCreate. It is compared by isAccountChanged and read by
     * addLeftDrawerView, which uses mAccount.name and so needs it to be non-null.
     */
    private Account mAccount = null;

    private DrawerLayout mDrawerLayout;
    private ListView mNavList;
    private ListView mAccountsList;
    private NavigationListAdapter mNavigationListAdapter;
    private AccountListAdapter mAccountListAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set by openDrawerIfClosed when the back button opened the drawer. While it is true, a
     * further back request leaves the drawer open. onDrawerClosed clears it.
     */
    private boolean mDrawerRequestFromBackButton = false;
    /**
     * True while the accounts layer replaces the navigation list. showAccountsLayer writes it, and
     * the accounts toggle flips it.
     */
    private boolean mbNavigationListShowsAccounts = false;

    private ConfirmSignoutDialog mConfirmSignoutDialog = null;

    /**
     * A subclass sets this so that doOnDrawerClose() runs after the next drawer close.
     * onDrawerClosed clears it before the call, so each setting fires the hook once.
     */
    protected boolean doOnDrawerClose = false;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Taken after super.onCreate. isAccountChanged later compares this value with the account
        // that is active at that moment.
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
    }

    public void refreshDrawer(){
        mDrawerLayout.invalidate();
    }

    public void closeDrawer() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    public boolean isRoot() {
        return true;
    }

    public NavigationListAdapter getNavListAdapter() {
        return mNavigationListAdapter;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerVisible(Gravity.START);
    }

    protected Account getAccount(){
        return mAccount;
    }

    protected ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    protected boolean isAccountChanged() {
        Account account = ValnoRoAccountManager.getActiveAccount(this);
        // Any null counts as a change. A missing account then, or now, makes callers treat the
        // state as changed.
        return (mAccount == null || account == null || !mAccount.equals(account));
    }

    protected void refreshLeftPane(UserDataJson userData){
        // Needs addLeftDrawerView to have created the adapter first, otherwise
        // mNavigationListAdapter is null.
        mNavigationListAdapter.updateList(userData);
    }

    protected void addLeftDrawerView(UserDataJson userData) {
        // Inflated with no parent and locked closed. Only accountsSwitchShowOrHide or leftPaneLock
        // unlock it later.
        mDrawerLayout = (DrawerLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_layout, null);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Reparents the activity's decor content: it is taken from its parent, put inside the
        // drawer's container, and the drawer takes its place. The removal must come first because
        // a view can have only one parent. The content view must already be set so that
        // decor_content_parent exists.
        View rootContainer = findViewById(R.id.decor_content_parent);
        ViewGroup drawerParent = (ViewGroup) rootContainer.getParent();
        drawerParent.removeView(rootContainer);
        FrameLayout container = (FrameLayout) mDrawerLayout.findViewById(R.id.container);
        container.addView(rootContainer);
        drawerParent.addView(mDrawerLayout);

        // Show current user email and server
        TextView textViewUser = ((TextView) findViewById(R.id.current_user));
        // These lookups go through the activity, which finds them because the drawer is now in the
        // window's view tree.
        TextView textViewLetter = ((TextView) findViewById(R.id.current_user_letter));
        TextView textViewServer = ((TextView) findViewById(R.id.current_server));

        String userMail = ValnoRoAccountManager.getMailFromAccountName(this, mAccount.name);
        String userServer = ValnoRoAccountManager.getServerFromAccountName(this, mAccount.name);

        textViewUser.setText(userMail);

        // An empty mail skips the initial letter and the colour, so the background keeps its
        // layout colour.
        if (userMail.length() > 0) {
            textViewLetter.setText(String.valueOf(userMail.charAt(0)).toUpperCase());
            // Hue comes from the upper-cased mail's hash modulo 360. abs keeps it in 0..359: a
            // hash of -725 gives -725 % 360 = -5, so the hue is 5. The same mail always gets the
            // same colour.
            float h = Math.abs(userMail.toUpperCase().hashCode() % 360);
            float s = 0.7f;
            float v = 0.7f;
            ImageView imageViewH = ((ImageView) findViewById(R.id.current_user_letter_background));
            int color = Color.HSVToColor(new float[]{h, s, v});
            // The multiply colour is TRANSPARENT, whose RGB is zero, so it clears the pixel's RGB.
            // The add colour then sets every pixel to the computed colour, while the image's alpha
            // keeps the shape.
            imageViewH.setColorFilter(new LightingColorFilter(Color.TRANSPARENT, color));
        }
        textViewServer.setText(userServer);

        // initialize new actionbar toggle, opens and closes the drawer on menu button pressed.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.wd_ic_menu_black_24dp, R.drawable.wd_ic_menu_black_24dp) {

            // Restores the drawer's closed state: back-button flag off, navigation list shown,
            // chevron pointing down, and options menu rebuilt.
            public void onDrawerClosed(View view) {
                mDrawerRequestFromBackButton = false;
                showAccountsLayer(false);
                ((ImageView) mDrawerLayout.findViewById(R.id.accounts_arrow)).setImageResource(R.drawable.ic_chevron_down_white_24dp);

                supportInvalidateOptionsMenu();

                if ( doOnDrawerClose ) {
                    doOnDrawerClose = false;
                    doOnDrawerClose();
                }
            }

            public void onDrawerOpened(View drawerView) {
                // Rebuilds the options menu so that it can reflect the open drawer.
                supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // left list drawer, shows navigation items.
        mNavList = (ListView) findViewById(R.id.navList);

        mNavigationListAdapter = new NavigationListAdapter(this);
        mNavList.setAdapter(mNavigationListAdapter);

        // left list drawer, shows available accounts.
        mAccountsList = (ListView) findViewById(R.id.accounts_list);
        // The adapter also receives the ListView. The list's height is then computed from its
        // rows.
        mAccountListAdapter = new AccountListAdapter(this, mAccountsList);
        mAccountsList.setAdapter(mAccountListAdapter);
        mAccountListAdapter.setListViewHeightBasedOnChildren(mAccountsList);
        // The drawer starts with the navigation list visible and the accounts layer hidden.
        showAccountsLayer(false);

        // Fills the navigation items from the user data passed in by the subclass.
        mNavigationListAdapter.updateList(userData);

        View drawerBtnSignOut = mDrawerLayout.findViewById(R.id.drawer_sign_out_btn);
        drawerBtnSignOut.setOnClickListener(drawerBottomButtonsClicked);

        View accountsButton = mDrawerLayout.findViewById(R.id.account_shower_layout);
        accountsButton.setOnClickListener(drawerBottomButtonsClicked);

        View addAccountBtn = mDrawerLayout.findViewById(R.id.add_account_layout);
        addAccountBtn.setOnClickListener(drawerBottomButtonsClicked);
    }

    /**
     * Shared handler for the drawer's bottom controls. The accounts toggle returns early so the
     * drawer stays open. Every other handled id ends at closeDrawer().
     */
    private View.OnClickListener drawerBottomButtonsClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.account_shower_layout:
                    // Toggling accounts is ignored while any folder selection mode is active.
                    if (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE) return;
                    ImageView icon = (ImageView) mDrawerLayout.findViewById(R.id.accounts_arrow);
                    // The icon is chosen from the state before the flip: if accounts were showing,
                    // they are about to hide, so the chevron points down.
                    icon.setImageResource(mbNavigationListShowsAccounts ? R.drawable.ic_chevron_down_white_24dp : R.drawable.ic_chevron_up_white_24dp);
                    mbNavigationListShowsAccounts = !mbNavigationListShowsAccounts;
                    showAccountsLayer(mbNavigationListShowsAccounts);
                    // the drawer stays open while toggling the accounts list
                    return;

                case R.id.add_account_layout:
                    // if there are open files (document activities, pdf viewer) warn user that switching accounts will close them
                    checkIfDocumentOpenAndAddAccount();
                    break;

                case R.id.drawer_sign_out_btn:
                    // Clears the navigation selection before sign-out starts.
                    mNavigationListAdapter.resetItemSelected();
                    signOutIfNeeded();
                    break;

                case R.id.drawer_support_btn:
                    CommonMenuHandler.handleEmailSupport(AbstractBaseDrawerActivity.this);
                    break;
            }

            closeDrawer();
        }
    };

    /**
     * Lets the drawer open except in MOVE folder selection mode. Hides the up button in MOVE mode
     * unless this is a FolderAndDocumentListActivity. The null check makes a call before
     * addLeftDrawerView a no-op.
     */
    protected void accountsSwitchShowOrHide() {

        if ( mDrawerLayout == null ) {
            return;
        }

        mDrawerLayout.setDrawerLockMode(AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.MOVE ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportActionBar().setDisplayHomeAsUpEnabled((AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.MOVE) || (this instanceof FolderAndDocumentListActivity));
    }

    protected void leftPaneLock(boolean bState) {
        // true locks the drawer closed and hides the up button; false unlocks it and shows the
        // button.
        mDrawerLayout.setDrawerLockMode(bState ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!bState);
    }

    /**
     * Returns whether the request was handled. Open and opened from back: false, drawer left open.
     * Open otherwise: close it, true. Closed and the initial item not selected: open it, record
     * the source, true. Closed on the initial item: false.
     */
    protected boolean openDrawerIfClosed( boolean bFromBackButton ){

        if(isDrawerOpen()) {
            if(mDrawerRequestFromBackButton) // nothing to do
                return false;
            else {
                closeDrawer();
                return true;
            }

        } else if ( !mNavigationListAdapter.isInitialItemSelected() ) {
                mDrawerRequestFromBackButton = bFromBackButton;
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
        }
        return false;
    }

    /**
     * Subclass hook run from onDrawerClosed when doOnDrawerClose was set.
     */
    protected abstract void doOnDrawerClose();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home/menu icon to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle icon to the drawer state after creation or restore.
        if (mDrawerToggle != null) {
            // The null check allows subclasses that never call addLeftDrawerView.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Unlike the one-argument overload, this dereferences mDrawerToggle directly, so it needs
        // addLeftDrawerView to have run.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its icon for the new configuration; mDrawerToggle must already
        // exist.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void showAccountsLayer(boolean bShow){

        // Keeps the flag in step with what is shown. The navigation list and the accounts layout
        // are always in opposite visibility.
        mbNavigationListShowsAccounts = bShow;
        mNavList.setVisibility(bShow ? View.GONE : View.VISIBLE);
        mDrawerLayout.findViewById(R.id.accounts_layout).setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    private void signOutIfNeeded(){

        // Skips sign-out while the UI is driven by an automated monkey test.
        if( ActivityManager.isUserAMonkey()){
            return;
        }

        final Account[] accountList = ValnoRoAccountManager.getActiveAccountList(this);
        if(accountList == null) return;

        // With exactly one account, logout starts directly. Any other count, including zero, shows
        // the confirmation dialog instead.
        if(accountList.length == 1) {
            LogoutActivity.startActivity(this, null, true);
        }else {
            mConfirmSignoutDialog = new ConfirmSignoutDialog(this);
            mConfirmSignoutDialog.show();
        }
    }

    private void addAccount(){
        // Clears the navigation selection before leaving for the add-account flow.
        mNavigationListAdapter.clearSelections();

        final Intent intent = new Intent(this, LaunchActivity.class);
        intent.putExtra("ADD_USER_ACCOUNT", true);
        // HomePageActivity finishes itself before LaunchActivity starts; other activities stay in
        // the back stack.
        if(this instanceof HomePageActivity)
            finish();
        startActivity(intent);
    }

    /**
     * Collects warnings before an account is added. More than one app task (Lollipop and above)
     * adds the open-files warning, and pending uploads add the upload note. With no warnings the
     * account is added at once; otherwise the user confirms in a dialog.
     */
    private void checkIfDocumentOpenAndAddAccount() {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        String message = "";

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                && (((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks().size() > 1 )) {
            message += (getResources().getString(R.string.switch_account_warning_open_files_message) + "\n\n");
        }

        if (UploadManager.getUploadManager(AbstractBaseDrawerActivity.this).hasUploadTasks()) {
            message += getResources().getString(R.string.switch_upload_note);
        }

        // Both checks failed, so no warning is needed and the dialog is never shown.
        if (message.equals("")) {
            addAccount();
        } else {
            alertDialog.setMessage(message);
            // Touching outside does not dismiss the dialog, so the user has to pick a button or
            // press back.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.add_account), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            addAccount();
                            break;
                    }
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // A cancel, for example by back, adds no account and does nothing more.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Syncs the search bar with other menu items
     * @param menu - the options menu from this activity
     */
    protected static DocumentSearchBar configSearchMenuItem(Menu menu, final DocumentSearchBar searchBar,
                                             final AbstractBaseDrawerActivity baseDrawerActivity,
                                             final ValnoRoAPIClient valnoRoAPIClient,
                                             Context context, UserDataJson userData, String listKey,
                                             boolean hideSearch, String activePathFromRoot,
                                             int libraryListSize, boolean changeIcon) {
        MenuItem searchActionBarMenuItem = menu.findItem(R.id.action_search);

        DocumentSearchBar documentSearchBar; //The previous search bar is reused only if changeIcon is set
        if(searchBar == null || !changeIcon) {
            // create a new documents search view
            documentSearchBar = new DocumentSearchBar( baseDrawerActivity, valnoRoAPIClient, menu, context, searchActionBarMenuItem, listKey, activePathFromRoot, userData);
        }
        else {
            documentSearchBar = searchBar;
        }

        // The search bar is the item's action view, collapsible and always kept in the action bar.
        searchActionBarMenuItem.setActionView(documentSearchBar).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);

        // hide search in these cases:  library root, move folder documents list (move activity) and starred root
        if( hideSearch || libraryListSize != 0 || (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE) ||
                (ValnoroUtils.isFavoriteFilesOnly(activePathFromRoot)))
            searchActionBarMenuItem.setVisible(false);
        else
            searchActionBarMenuItem.setVisible(true);

        // Returned so the caller can pass it back as searchBar, where it is reused when changeIcon
        // is true.
        return documentSearchBar;
    }
}
