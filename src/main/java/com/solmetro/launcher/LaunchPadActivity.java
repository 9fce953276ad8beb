/*
 * Full-screen launchpad that shows the app grid from a LauncherController, a profile row, tabs, a
 * drag-to-reorder mode and an animated search panel. onCreate wires these in a fixed order: a
 * strategy chosen by tablet versus phone fills the tabs list, then the grid, tab selection, drag
 * menu and search views are set up, and only then are saved drag, quick-action and search states
 * replayed from the Bundle. Tab taps run through onClick and TabItem.updateSelection, which share
 * currentTab, restoredState and paused to decide whether a tap toggles the create-new panel. The
 * activity finishes itself on lost authorization, back, close, settings and leaving, and
 * closedByUser picks the exit animation.
 */
package com.solmetro.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.transition.ChangeBounds;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.customization.BaseIconCache;
import com.solmetro.launcher.customization.CustomizationManager;
import com.solmetro.launcher.sections.LauncherController;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.Observable;
import com.solmetro.launcher.util.UiUtils;
import com.solmetro.launcher.view.AppsAdapter;
import com.solmetro.launcher.view.SearchResultsAdapter;
import com.solmetro.launcher.view.drag.DragItemTouchCallback;
import com.solmetro.launcher.view.drag.DragListener;

import java.util.LinkedList;
import java.util.Locale;

public class LaunchPadActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Phone layout: create-new is its own tab view, and when it is hidden the settings tab is
     * re-anchored to the start in portrait or the top in landscape instead of staying centered.
     */
    private class NewTabStrategy extends TabStrategy {

        @Override
        protected void updateTabVisibility(boolean isAppsAvailable) {
            final View newTabView = findViewById(R.id.launchpad_tab_new);

            FrameLayout.LayoutParams settingsTabParams =
                    (FrameLayout.LayoutParams)settingsTab.getLayoutParams();
            if (isAppsAvailable) {
                newTabView.setVisibility(View.VISIBLE);
                newTabView.setOnClickListener(LaunchPadActivity.this);
                // Only this branch adds a tab, so on a phone with no sections the tabs list stays
                // empty and the selection loops have nothing to update.
                tabs.add(new TabItem(createFragment(), TAG_CREATE_NEW, newTabView));

                settingsTabParams.gravity = Gravity.CENTER;
            } else {
                newTabView.setVisibility(View.GONE);

                if (UiUtils.isPortrait(LaunchPadActivity.this)) {
                    settingsTabParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                } else {
                    settingsTabParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                }
            }
            // Gravity is changed on the existing LayoutParams object in place, so requestLayout is
            // needed for the new position to take effect.
            settingsTab.requestLayout();
        }
    }

    /**
     * Tablet layout: the create-new fragment is embedded directly in the create_new container
     * rather than being a tab, and the apps tab is registered whether or not sections exist.
     */
    private class AppsTabStrategy extends TabStrategy {

        @Override
        protected void updateTabVisibility(boolean isAppsAvailable) {
            final View newTabView = findViewById(R.id.create_new);

            if (isAppsAvailable) {
                newTabView.setVisibility(View.VISIBLE);
                replaceFragment(createFragment(), R.id.create_new);
            } else {
                // INVISIBLE rather than GONE keeps the container's space in the layout.
                newTabView.setVisibility(View.INVISIBLE);
            }

            final View appsTabView = findViewById(R.id.launchpad_tab_apps_layout);
            appsTabView.setOnClickListener(LaunchPadActivity.this);
            // A null fragment works here because updateSelection only shows a fragment for the
            // create-new tag.
            tabs.add(new TabItem(null, TAG_APPS, appsTabView));
        }
    }

    /**
     * refresh() must run after settingsTab is assigned and launcherModel is loaded, since
     * subclasses read both; any section count other than zero counts as apps being available.
     */
    private abstract class TabStrategy {
        protected abstract void updateTabVisibility(boolean isAppsAvailable);

        public void refresh() {
            updateTabVisibility(launcherModel.getSectionCount() != 0);
        }

        /**
         * Each call builds a fresh fragment instance.
         */
        Fragment createFragment() {
            return new LaunchpadCreateNewFragment();
        }
    }

    /**
     * viewId is captured once at construction so onClick can match the clicked view by id.
     */
    private class TabItem {
        private final Fragment fragment;
        private final String tag;
        final View view;
        final int viewId;

        private TabItem(Fragment fragment, String tag, View view) {
            this.fragment = fragment;
            this.tag = tag;
            this.view = view;
            this.viewId = view.getId();
        }

        /**
         * Example: on a phone with currentTab NEW, tapping the new tab again deactivates it, shows
         * the landing section and sets currentTab to APPS; tapping it while APPS is current
         * activates it, shows the create-new fragment in the details section and sets currentTab
         * to NEW.
         */
        void updateSelection(boolean selected) {
            if (selected) {
                // onResume reselects the current tab while paused is still true, and setupTabs
                // runs its pass before clearing restoredState, so these flags stop both passes
                // from acting as a toggle tap.
                if (tag.equals(currentTab) && !UiUtils.isTablet(LaunchPadActivity.this) && !restoredState && !paused) {
                    view.setActivated(false);
                    showLandingSection();

                    LaunchPadActivity.this.currentTab = TAG_APPS;
                } else {
                    view.setActivated(true);

                    if (!UiUtils.isTablet(LaunchPadActivity.this)) {
                        // Compared by reference; it matches because tag is assigned from the same
                        // TAG_CREATE_NEW constant.
                        if (tag == TAG_CREATE_NEW) {
                            showDetailsFragment(fragment, R.id.section_details);
                        }
                    }
                    currentTab = tag;
                }
            } else {
                view.setActivated(false);
            }
        }
    }

    /**
     * Drives the search overlay: a circular reveal of searchBar, a dim view behind it, the results
     * list height and launcherView's top margin. searchActive is its only state and is what
     * onSaveInstanceState stores.
     */
    private class SearchModeController {
        private boolean searchActive;

        /**
         * Passing false, as the restore path does, opens the search state without the reveal, so
         * focus and the keyboard are not requested.
         */
        private void setSearchVisible(boolean active) {
            showSearchPanel(active);
        }

        /**
         * On tablets the margin is left alone. close picks the bottom-padding dimension and
         * otherwise the top-padding one; openSearchState passes true, and the end of the collapse
         * transition started by closeSearchState passes false.
         */
        private void animateResultsPanel(boolean close, long delay) {
            if (UiUtils.isTablet(LaunchPadActivity.this)) {
                return;
            }

            final Transition slide = new ChangeBounds();
            slide.setInterpolator(new FastOutSlowInInterpolator());
            slide.setStartDelay(delay);
            // beginDelayedTransition must come before the margin change so the transition captures
            // the starting bounds.
            TransitionManager.beginDelayedTransition(launcherParentView, slide);

            final int mediumGap = (int) getResources().
                    getDimension(R.dimen.launchpad_layout_padding_top);
            final int bigGap = (int) getResources().
                    getDimension(R.dimen.launchpad_layout_padding_bottom);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) launcherView.getLayoutParams();
            int gap = close ? bigGap : mediumGap;
            params.setMargins(0, gap, 0, 0);
            launcherView.setLayoutParams(params);
        }

        private void closeSearch() {
            hideSearch();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private void showSearchPanel(boolean showAnimated) {
            searchBar.setVisibility(View.VISIBLE);

            if (showAnimated) {
                Animator showAnimator = createRevealAnimator(true);
                showAnimator.setDuration(350);
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        searchEditText.requestFocus();
                        UiUtils.toggleKeyboard(LaunchPadActivity.this);
                    }
                });
                showAnimator.start();
            }
            openSearchState();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private void hideSearch() {
            Animator hideAnimator = createRevealAnimator(false);
            hideAnimator.setDuration(300);
            hideAnimator.setStartDelay(100);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    searchBar.setVisibility(View.INVISIBLE);
                    UiUtils.hideKeyboard(LaunchPadActivity.this, searchEditText);
                }
            });
            hideAnimator.start();
            closeSearchState();
        }

        /**
         * Collapses the results list to zero height with a transition scoped to searchBar; the
         * divider is hidden when it ends, and with close set the launcher margin animation is
         * chained after it.
         */
        private void updateResults(final boolean close) {
            Transition collapsing = new ChangeBounds();
            collapsing.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(@NonNull Transition transition) {

                }

                @Override
                public void onTransitionEnd(@NonNull Transition transition) {
                    if (close) {
                        animateResultsPanel(false, 100);
                    }
                    searchBarDivider.setVisibility(View.GONE);
                }

                @Override
                public void onTransitionCancel(@NonNull Transition transition) {

                }

                @Override
                public void onTransitionPause(@NonNull Transition transition) {

                }

                @Override
                public void onTransitionResume(@NonNull Transition transition) {

                }
            });
            collapsing.setInterpolator(new FastOutSlowInInterpolator());
            TransitionManager.beginDelayedTransition(searchBar, collapsing);

            setResultsHeight(false);
        }

        /**
         * Expands the list to wrap its content; the divider stays hidden when the filter left no
         * items.
         */
        private void showResults() {
            Transition expansion = new ChangeBounds();
            expansion.setInterpolator(new FastOutSlowInInterpolator());
            TransitionManager.beginDelayedTransition(searchBar, expansion);

            setResultsHeight(true);

            if(searchResultsAdapter.getItemCount() == 0) {
                searchBarDivider.setVisibility(View.GONE);
            }
        }

        /**
         * showResults passes true and gets WRAP_CONTENT; updateResults passes false and gets
         * height 0.
         */
        private void setResultsHeight(boolean collapsed) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchResultsRecyclerView.
                    getLayoutParams();
            params.height = collapsed ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            searchResultsRecyclerView.setLayoutParams(params);

            if (collapsed && searchResultsAdapter.getItemCount() > 0) {
                searchBarDivider.setVisibility(View.VISIBLE);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private Animator createRevealAnimator(boolean show) {
            float startRadius = 0;
            float endRadius = searchBar.getWidth() * 1.5f;
            int cx = searchBar.getWidth() - searchButton.getWidth();
            int cy = searchEditText.getHeight() / 2;
            if (!UiUtils.isPortrait(LaunchPadActivity.this)) {
                cx = searchBar.getWidth() / 2;
                cy = searchEditText.getHeight() / 2;
            }

            if (!show) {
                startRadius = endRadius;
                endRadius = 0;
            }

            return ViewAnimationUtils.createCircularReveal(searchBar, cx, cy, startRadius, endRadius);
        }

        /**
         * The dim view also catches taps that close search.
         */
        private void openSearchState() {
            animateResultsPanel(true, 100);
            searchDimView.setVisibility(View.VISIBLE);
            searchActive = true;
        }

        private void closeSearchState() {
            updateResults(true);
            UiUtils.hideKeyboard(LaunchPadActivity.this, searchEditText);
            // Clearing the text fires the text watcher, which re-filters with an empty query and
            // runs updateResults(false) again.
            searchEditText.setText("");
            searchDimView.setVisibility(View.GONE);
            searchActive = false;
        }

        boolean isSearchActive() {
            return searchActive;
        }
    }

    /**
     * Bundle keys for the three states replayed at the end of onCreate.
     */
    private static final String DRAG_MODE_KEY = "DRAG_MODE_KEY";
    private static final String SEARCH_MODE_KEY = "SEARCH_MODE_KEY";
    private static final String QUICK_ACTIONS_MODE_KEY = "QUICK_ACTIONS_MODE_KEY";
    private static final String TAG_APPS = "APPS";
    private static final String TAG_CREATE_NEW = "NEW";
    /**
     * Filled only by the tab strategy's refresh in onCreate; onClick, onResume and setupTabs
     * iterate it to set selection.
     */
    private final LinkedList<TabItem> tabs = new LinkedList<>();
    private LauncherController launcherModel;
    private ItemTouchHelper itemTouchHelper;
    private AppsAdapter appsAdapter;
    private SearchResultsAdapter searchResultsAdapter;
    private RecyclerView appsRecyclerView;
    /**
     * Tag of the selected tab, TAG_APPS or TAG_CREATE_NEW; null on a fresh instance until onCreate
     * defaults it.
     */
    private String currentTab;
    private boolean closedByUser;
    private ImageButton closeButton;
    private PopupMenu dragModeMenu;
    private View popupMenuOrigin;
    /**
     * True from onCreate until the end of setupTabs when the activity is recreated from a Bundle.
     */
    private boolean restoredState;
    private boolean paused;
    private View settingsTab;
    private View finishDragModeButton;
    private View dragModeTopView;
    private View profileRow;
    private View quickActionsContainer;
    private View dragModeTopViewLandscape;
    private View createNewView;
    private ViewGroup searchBar;
    private View searchButton;
    private EditText searchEditText;
    private ImageButton clearSearchButton;
    private ViewGroup launcherParentView;
    private ViewGroup launcherView;
    private RecyclerView searchResultsRecyclerView;
    private View searchDimView;
    private View searchBarDivider;
    private SearchModeController searchMode;

    /**
     * Subscribed in onCreate to the authorized-state topic and removed in onDestroy; a false value
     * closes the launchpad. The cast assumes the published object is a Boolean.
     */
    private final Observable.Observer<Boolean> gdAuthListener = new Observable.Observer() {
        public void onAuthorizedChanged(Boolean isAuthorized) {
            if (!isAuthorized){
                finish();
            }
        }

        @Override
        public void notifyObserver(Object observable) {
            onAuthorizedChanged((Boolean) observable);
        }
    };

    /**
     * onDragBegin enters drag mode, a touch down hands the holder to ItemTouchHelper, and
     * onDragFinish, also triggered by the finish button, leaves drag mode.
     */
    private DragListener dragListener = new DragListener() {
        @Override
        public void onDragBegin() {
            enterDragMode(false);
        }

        @Override
        public void onItemTouchDown(RecyclerView.ViewHolder viewHolder) {
            // itemTouchHelper is created in setupAppsGrid before the adapter that reports touches
            // is attached.
            itemTouchHelper.startDrag(viewHolder);
        }

        @Override
        public void onDragFinish() {
            exitDragMode(true);
        }
    };

    private AppsAdapter.OnItemClickListener appsListener = new AppsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(LauncherItem item) {
            if (item != null) {
                item.launch(LaunchPadActivity.this);
            }
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //empty
        }

        // Lower-cases with the default locale before filtering; a non-empty query expands the
        // results, an empty one collapses them, and the clear button's icon and enabled state
        // follow.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String query = s.toString().toLowerCase(Locale.getDefault());
            searchResultsAdapter.filter(query);

            final boolean hasInput = !TextUtils.isEmpty(query);
            if (hasInput) {
                searchMode.showResults();
            } else {
                searchMode.updateResults(false);
            }
            updateClearButton(hasInput);
        }

        @Override
        public void afterTextChanged(Editable s) {
            //empty
        }
    };

    /**
     * overridePendingTransition runs after super.finish so it applies to this exit: a slide down
     * when the user closed the launchpad, and on API levels above O_MR1 no animation otherwise.
     */
    @Override
    public void finish() {
        super.finish();

        if (closedByUser) {
            overridePendingTransition(0, R.anim.dock_bottom_exit);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        closedByUser = true;
        finish();
    }

    /**
     * Close sets closedByUser and settings reports result code 100 and notifies the host app, both
     * then finishing; any other view is treated as a tab and returns early.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.launchpad_close) {
            closedByUser = true;
        } else if (viewId == R.id.launchpad_tab_settings) {
            setResult(100);
            HostingApp.getInstance().notifySettingsCommand();
        } else {
            if (viewId == R.id.launchpad_tab_new) {
                // Scans the drawable state for state_activated before the selection loop changes
                // it; an activated tab gets the tab-new description and an inactive one the close
                // description.
                int[] drawableState = view.getDrawableState();
                boolean isActivated = false;
                for (int state : drawableState) {
                    if (state == android.R.attr.state_activated) {
                        isActivated = true;
                        break;
                    }
                }

                int description = isActivated ? R.string.accessibility_launchpad_tab_new : R.string.accessibility_launchpad_tab_close;
                view.setContentDescription(view.getResources().getString(description));
                view.sendAccessibilityEvent(1024);
            }

            for (TabItem item : tabs) {
                // Each tab is told whether it is the clicked one, so at most one can become
                // selected.
                item.updateSelection(item.viewId == viewId);
            }
            // Switching tabs keeps the launchpad open
            return;
        }

        finish();
    }

    /**
     * Order matters: the tab strategy reads settingsTab and launcherModel, setupTabs needs the
     * tabs it added, and the restore calls need the grid, drag views and search controller to
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unauthorized host closes the screen before any layout or subscription is made;
        // onDestroy logs instead of failing on the null grid and adapter this leaves.
        if (!HostingApp.getInstance().isAuthorized()) {
            finish();
            return;
        }

        setContentView(R.layout.launchpad_activity);

        initGd();
        loadLauncherModel();

        Observable.publishEvent(new Observable.Event("launcher_opened"));
        Observable.subscribe(gdAuthListener, Boolean.class, "gd_authorized_state_changed");

        restoredState = savedInstanceState != null;

        if (currentTab == null) {
            currentTab = TAG_APPS;
        }

        TabStrategy tabsStrategy;

        Fragment profileFragment = new LaunchpadProfileFragment();
        replaceFragment(profileFragment, R.id.profile_row);

        settingsTab = findViewById(R.id.launchpad_tab_settings);
        settingsTab.setOnClickListener(this);

        if (UiUtils.isTablet(this)) {
            tabsStrategy = new AppsTabStrategy();
        } else {
            tabsStrategy = new NewTabStrategy();
        }

        findViewById(R.id.dragModeMenuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDragMenu();
            }
        });

        finishDragModeButton = findViewById(R.id.finishDragModeButton);
        finishDragModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragListener.onDragFinish();
            }
        });

        dragModeTopView = findViewById(R.id.dragModeTopView);
        profileRow = findViewById(R.id.profile_row);
        quickActionsContainer = findViewById(R.id.quickActionsContainer);
        dragModeTopViewLandscape = findViewById(R.id.dragModeTopViewLandscape);
        createNewView = findViewById(R.id.create_new);
        popupMenuOrigin = findViewById(R.id.popupMenuOriginPoint);

        tabsStrategy.refresh();

        setupAppsGrid();
        setupTabs();
        setupDragMenu();
        bindViews();

        restoreDragMode(savedInstanceState);
        restoreQuickActions(savedInstanceState);

        // Search draws from the app store and section store items; the search button reloads them
        // before each open.
        searchMode = new SearchModeController();
        searchResultsAdapter = new SearchResultsAdapter(this,
                launcherModel.getAppStoreSections().getItems(),
                launcherModel.getSectionStore().getItems());
        searchResultsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchResultsRecyclerView.setAdapter(searchResultsAdapter);
        searchResultsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Starting to drag the results list hides the keyboard so more results are
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    UiUtils.hideKeyboard(LaunchPadActivity.this, searchEditText);
                }
            }
        });
        // Must run after searchMode and bindViews so the restored panel can reach its views.
        restoreSearchMode(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Deactivates the adapter and detaches it from the grid, then dismisses any open drag menu
        // before the window goes away.
        Observable.unsubscribe(gdAuthListener);
        if (appsAdapter != null) {
            appsAdapter.setActive(false);
        } else {
            LauncherLog.warn(this, "mAppsAdapter = null");
        }

        if (appsRecyclerView != null) {
            appsRecyclerView.setAdapter(null);
        } else {
            LauncherLog.warn(this, "mAppsRecyclerView = null");
        }

        dismissDragMenu();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause, selection is reapplied from currentTab; paused is still true during this
        // loop, so updateSelection does not treat it as a toggle.
        if (paused) {
            for (TabItem item : tabs) {
                item.updateSelection(item.tag.equals(currentTab));
            }
        }
        paused = false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The null checks cover an activity that finished in onCreate before building its views;
        // quick-actions mode is saved as whether the create-new tab is current.
        if (appsAdapter != null)
            outState.putBoolean(DRAG_MODE_KEY, appsAdapter.isDragMode());
        if (searchMode != null)
            outState.putBoolean(SEARCH_MODE_KEY, searchMode.isSearchActive());
        outState.putBoolean(QUICK_ACTIONS_MODE_KEY, TAG_CREATE_NEW.equals(currentTab));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visibility is published true here and false in onStop before super, bracketing the
        // visible period for subscribers.
        Observable.publish(true, "launchpad_activity_visibility_change");
    }

    @Override
    protected void onStop() {
        Observable.publish(false, "launchpad_activity_visibility_change");
        super.onStop();
    }

    /**
     * Leaving through a user navigation such as Home finishes without the user-close animation.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        closedByUser = false;
        finish();
    }

    /**
     * The menu is anchored to popupMenuOrigin; restore clears custom ordering in the section
     * provider and reload calls setListening(true) on the controller. Returning false leaves the
     * click unconsumed.
     */
    private void setupDragMenu() {
        dragModeMenu = new PopupMenu(this, popupMenuOrigin);
        dragModeMenu.inflate(R.menu.drag_mode_menu);
        dragModeMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                if (item.getItemId() == R.id.restore_order) {
                    launcherModel.getSectionProvider().clearCustomOrdering();
                } else if (item.getItemId() == R.id.reload) {
                    launcherModel.setListening(true);
                }
                return false;
            }
        });
    }

    private void restoreDragMode(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(DRAG_MODE_KEY)) {
            // isRestore true tells the adapter this is replayed state rather than a live drag.
            enterDragMode(true);
        }
    }

    private void showDetailsFragment(Fragment fragment, int detailsSectionId) {
        findViewById(R.id.section_landing).setVisibility(View.INVISIBLE);
        findViewById(R.id.section_details).setVisibility(View.VISIBLE);
        LaunchPadActivity.this.replaceFragment(fragment, detailsSectionId);
    }

    /**
     * Hides the profile row, quick actions and close button while showing the drag chrome; on
     * tablets create-new becomes INVISIBLE, keeping its space, and search is hidden.
     */
    private void enterDragMode(boolean isRestore) {
        finishDragModeButton.setVisibility(View.VISIBLE);
        dragModeTopView.setVisibility(View.VISIBLE);
        profileRow.setVisibility(View.GONE);
        quickActionsContainer.setVisibility(View.GONE);
        dragModeTopViewLandscape.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        if (UiUtils.isTablet(this)) {
            createNewView.setVisibility(View.INVISIBLE);
            searchButton.setVisibility(View.GONE);
        }

        appsAdapter.setDragMode(true, isRestore);
    }

    private void showDragMenu() {
        if (dragModeMenu != null) {
            dragModeMenu.show();
        }
    }

    private void restoreSearchMode(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(SEARCH_MODE_KEY)) {
            searchMode.setSearchVisible(false);
        }
    }

    /**
     * A TabItem passes its one stored fragment on every selection, so selecting the same instance
     * again skips a redundant replace.
     */
    private void replaceFragment(Fragment fragment, int section) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(section) != fragment) {
            fragmentManager.beginTransaction().replace(section, fragment).commit();
        }
    }

    /**
     * Reverses each visibility set by enterDragMode.
     */
    private void exitDragMode(boolean isRestore) {
        finishDragModeButton.setVisibility(View.GONE);
        dragModeTopView.setVisibility(View.GONE);
        profileRow.setVisibility(View.VISIBLE);
        quickActionsContainer.setVisibility(View.VISIBLE);
        dragModeTopViewLandscape.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        if (UiUtils.isTablet(this)) {
            createNewView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        }

        appsAdapter.setDragMode(false, isRestore);
    }

    private void dismissDragMenu() {
        if (dragModeMenu != null) {
            dragModeMenu.dismiss();
        }
    }

    /**
     * Phones only: reopens the create-new panel with a fresh fragment and activates its tab,
     * because setupTabs already ran with currentTab still APPS.
     */
    private void restoreQuickActions(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(QUICK_ACTIONS_MODE_KEY)) {
            if (!UiUtils.isTablet(LaunchPadActivity.this)) {
                showDetailsFragment(new LaunchpadCreateNewFragment(), R.id.section_details);
                currentTab = TAG_CREATE_NEW;
                findViewById(R.id.launchpad_tab_new).setActivated(true);
            }
        }
    }

    private void updateClearButton(boolean isEnabled) {
        clearSearchButton.setImageDrawable(getResources().getDrawable(
                isEnabled ? R.drawable.ic_clear_24px :
                        R.drawable.ic_clear_inactive_24px));
        clearSearchButton.setEnabled(isEnabled);
    }

    /**
     * Column count comes from LaunchpadLayoutWidths; DragItemTouchCallback wraps the same adapter
     * and is attached through ItemTouchHelper, on which dragListener later starts drags.
     */
    private void setupAppsGrid() {
        int spanCount = LaunchpadLayoutWidths.getColumnCount(this);
        appsRecyclerView = findViewById(R.id.appsRecyclerView);
        appsRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

        appsAdapter = new AppsAdapter(this, launcherModel.getAppStoreSections(), launcherModel.getSectionProvider(), appsListener, dragListener);
        appsRecyclerView.setAdapter(appsAdapter);

        DragItemTouchCallback callback = new DragItemTouchCallback(appsAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(appsRecyclerView);
    }

    /**
     * Must run before restoreSearchMode and any search handler, which all use these fields.
     */
    private void bindViews() {
        searchBar = findViewById(R.id.searchBar);
        searchButton = findViewById(R.id.searchButton);
        searchButton.setContentDescription(getString(R.string.search_button_description));
        launcherParentView = findViewById(R.id.launcherParentView);
        launcherView = findViewById(R.id.launcherView);
        searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView);
        searchDimView = findViewById(R.id.searchDimView);
        searchBarDivider = findViewById(R.id.searchBarDivider);
        searchEditText = findViewById(R.id.searchEditText);
        clearSearchButton = findViewById(R.id.clearSearchQueryButton);

        setupSearchListeners();
    }

    private void setupSearchListeners() {
        searchDimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMode.closeSearch();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the adapter's items from the model on each open, then reveals the
                // panel animated.
                searchResultsAdapter.setItems(launcherModel.getAppStoreSections().getItems(),
                        launcherModel.getSectionStore().getItems());
                searchMode.setSearchVisible(true);
            }
        });
        findViewById(R.id.searchCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMode.closeSearch();
            }
        });
        findViewById(R.id.clearSearchQueryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the watcher, which collapses the results and disables
                // this button.
                searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(searchTextWatcher);
    }

    private void initGd() {
        GDAndroid instance = GDAndroid.getInstance();
        instance.activityInit(this);
    }

    private void loadLauncherModel() {
        launcherModel = LauncherController.create();
    }

    /**
     * Tablets show the details section permanently; on phones the landing section shows when apps
     * is current. After this first selection pass the restore and pause flags are cleared so later
     * taps can toggle.
     */
    private void setupTabs() {
        if (UiUtils.isTablet(this)) {
            findViewById(R.id.section_details).setVisibility(View.VISIBLE);
        } else {
            if (currentTab.equals(TAG_APPS))
                showLandingSection();
        }

        for (TabItem item : tabs) {
            item.updateSelection(item.tag.equals(currentTab));
        }
        restoredState = false;
        paused = false;
        closeButton = findViewById(R.id.launchpad_close);

        // When customization supplies an icon for the screen density it replaces the close icon;
        // otherwise the layout's icon stays and the failure is logged.
        if (CustomizationManager.getInstance().isCustomizationEnabled()) {
            final UiUtils.Density density = UiUtils.getDensity(this);
            Drawable closeIcon = CustomizationManager.getInstance().getIcon(density, BaseIconCache.IconVariant.ACTIVE);
            if (closeIcon != null) {
                closeButton.setImageDrawable(closeIcon);
            } else {
                LauncherLog.debugTagged(this, "Customization Service", "Failed to apply customization : load icon for " + density + " failed");
            }
        }

        closeButton.setOnClickListener(this);
        // The close button fades in from fully transparent.
        closeButton.setAlpha(0.0f);
        closeButton.animate().alpha(1.0f);
    }

    /**
     * Landing and details share space, so one is made INVISIBLE while the other shows.
     */
    private void showLandingSection() {
        findViewById(R.id.section_landing).setVisibility(View.VISIBLE);
        findViewById(R.id.section_details).setVisibility(View.INVISIBLE);
    }
}
