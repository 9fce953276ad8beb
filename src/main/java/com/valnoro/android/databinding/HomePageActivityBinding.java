/*
 * Gives typed, final references to the views of the home_page_activity layout, so callers never
 * have to look views up by id. The static inflate and bind methods ask DataBindingUtil for the
 * instance tied to that layout id, and the constructor stores each view it is given. Four
 * sections, favorites, readack, recent and shared-with-me, each have the same twelve kinds of
 * view. Each section has its own ProgressViewBinding, and one more sits in the included field. The
 * constructor registers all five ProgressViewBinding fields as contained bindings, so their rebind
 * requests pass through this binding.
 */
package com.valnoro.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.view.ExpandedListView;

/**
 * Abstract. Instances come only from the inflate and bind methods, which return the object
 * DataBindingUtil creates for R.layout.home_page_activity.
 */
public abstract class HomePageActivityBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout bottomPanel;
    @NonNull
    public final TextView favoritesLabel;
    /**
     * Fields are in alphabetical order, and the constructor parameters follow the same order.
     */
    @NonNull
    public final LinearLayout hpAllSectionsLayout;
    /**
     * The twelve fields from here through hpFavoritesSortButton make up the favorites section. The
     * readack, recent and shared-with-me groups below repeat the same twelve roles with the same
     * types, so code written for one section can be mirrored field by field for the others.
     */
    @NonNull
    public final LinearLayout hpFavoritesActionButtons;
    @NonNull
    public final LinearLayout hpFavoritesHeaderLayout;
    @NonNull
    public final TextView hpFavoritesHeaderTv;
    @NonNull
    public final ExpandedListView hpFavoritesList;
    @NonNull
    public final LinearLayout hpFavoritesListLayout;
    @NonNull
    public final TextView hpFavoritesNoResults;
    @NonNull
    public final LinearLayout hpFavoritesNoResultsLayout;
    @NonNull
    public final LinearLayout hpFavoritesSectionLayout;
    @NonNull
    public final LinearLayout hpFavoritesSectionMainLayout;
    /**
     * A nested binding rather than a View. Its views are reached through its own fields, and the
     * constructor registers it with setContainedBinding.
     */
    @NonNull
    public final ProgressViewBinding hpFavoritesSectionProgress;
    @NonNull
    public final LinearLayout hpFavoritesSectionProgressLayout;
    @NonNull
    public final ImageView hpFavoritesSortButton;
    /**
     * Sits between the favorites and readack groups only because of the alphabetical order. It
     * belongs to none of the four sections.
     */
    @NonNull
    public final ScrollView hpMainScrollView;
    /**
     * Start of the readack section. It has the same twelve roles as favorites, ending at
     * hpReadackSortButton.
     */
    @NonNull
    public final LinearLayout hpReadackActionButtons;
    @NonNull
    public final LinearLayout hpReadackHeaderLayout;
    @NonNull
    public final TextView hpReadackHeaderTv;
    @NonNull
    public final ExpandedListView hpReadackList;
    @NonNull
    public final LinearLayout hpReadackListLayout;
    @NonNull
    public final TextView hpReadackNoResults;
    @NonNull
    public final LinearLayout hpReadackNoResultsLayout;
    @NonNull
    public final LinearLayout hpReadackSectionLayout;
    @NonNull
    public final LinearLayout hpReadackSectionMainLayout;
    @NonNull
    public final ProgressViewBinding hpReadackSectionProgress;
    @NonNull
    public final LinearLayout hpReadackSectionProgressLayout;
    @NonNull
    public final ImageView hpReadackSortButton;
    /**
     * Start of the recent section. It has the same twelve roles, ending at hpRecentSortButton.
     */
    @NonNull
    public final LinearLayout hpRecentActionButtons;
    @NonNull
    public final LinearLayout hpRecentHeaderLayout;
    @NonNull
    public final TextView hpRecentHeaderTv;
    @NonNull
    public final ExpandedListView hpRecentList;
    @NonNull
    public final LinearLayout hpRecentListLayout;
    @NonNull
    public final TextView hpRecentNoResults;
    @NonNull
    public final LinearLayout hpRecentNoResultsLayout;
    @NonNull
    public final LinearLayout hpRecentSectionLayout;
    @NonNull
    public final LinearLayout hpRecentSectionMainLayout;
    @NonNull
    public final ProgressViewBinding hpRecentSectionProgress;
    @NonNull
    public final LinearLayout hpRecentSectionProgressLayout;
    @NonNull
    public final ImageView hpRecentSortButton;
    /**
     * Start of the shared-with-me section. It has the same twelve roles, ending at
     * hpSharedWithMeSortButton.
     */
    @NonNull
    public final LinearLayout hpSharedWithMeActionButtons;
    @NonNull
    public final LinearLayout hpSharedWithMeHeaderLayout;
    @NonNull
    public final TextView hpSharedWithMeHeaderTv;
    @NonNull
    public final ExpandedListView hpSharedWithMeList;
    @NonNull
    public final LinearLayout hpSharedWithMeListLayout;
    @NonNull
    public final TextView hpSharedWithMeNoResults;
    @NonNull
    public final LinearLayout hpSharedWithMeNoResultsLayout;
    @NonNull
    public final LinearLayout hpSharedWithMeSectionLayout;
    @NonNull
    public final LinearLayout hpSharedWithMeSectionMainLayout;
    @NonNull
    public final ProgressViewBinding hpSharedWithMeSectionProgress;
    @NonNull
    public final LinearLayout hpSharedWithMeSectionProgressLayout;
    @NonNull
    public final ImageView hpSharedWithMeSortButton;
    /**
     * A fifth nested progress binding that belongs to none of the four sections. Like the section
     * progress bindings, the constructor registers it as contained.
     */
    @NonNull
    public final ProgressViewBinding included;
    @NonNull
    public final LinearLayout mainList;
    @NonNull
    public final TextView pendingReadLabel;
    @NonNull
    public final TextView recentFilesLabel;
    @NonNull
    public final LinearLayout reconnectBottomBarLayout;
    @NonNull
    public final TextView reconnectBottomBarNotify;
    @NonNull
    public final TextView sharedWithMeLabel;
    /**
     * A support-library SwipeRefreshLayout, the one pull-to-refresh container in this layout.
     */
    @NonNull
    public final SwipeRefreshLayout swipeContainer;
    @NonNull
    public final WebView whatsNewWebview;

    /**
     * Receives every view positionally, in the same order as the fields. Many neighbouring
     * parameters share a type such as LinearLayout or TextView, so swapping two of them still
     * compiles but wires a field to the wrong view. Any added field must be inserted at the
     * matching position here and at the call site.
     */
    protected HomePageActivityBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
        LinearLayout bottomPanel,
        TextView favoritesLabel,
        LinearLayout hpAllSectionsLayout,
        LinearLayout hpFavoritesActionButtons,
        LinearLayout hpFavoritesHeaderLayout,
        TextView hpFavoritesHeaderTv,
        ExpandedListView hpFavoritesList,
        LinearLayout hpFavoritesListLayout,
        TextView hpFavoritesNoResults,
        LinearLayout hpFavoritesNoResultsLayout,
        LinearLayout hpFavoritesSectionLayout,
        LinearLayout hpFavoritesSectionMainLayout,
        ProgressViewBinding hpFavoritesSectionProgress,
        LinearLayout hpFavoritesSectionProgressLayout,
        ImageView hpFavoritesSortButton,
        ScrollView hpMainScrollView,
        LinearLayout hpReadackActionButtons,
        LinearLayout hpReadackHeaderLayout,
        TextView hpReadackHeaderTv,
        ExpandedListView hpReadackList,
        LinearLayout hpReadackListLayout,
        TextView hpReadackNoResults,
        LinearLayout hpReadackNoResultsLayout,
        LinearLayout hpReadackSectionLayout,
        LinearLayout hpReadackSectionMainLayout,
        ProgressViewBinding hpReadackSectionProgress,
        LinearLayout hpReadackSectionProgressLayout,
        ImageView hpReadackSortButton,
        LinearLayout hpRecentActionButtons,
        LinearLayout hpRecentHeaderLayout,
        TextView hpRecentHeaderTv,
        ExpandedListView hpRecentList,
        LinearLayout hpRecentListLayout,
        TextView hpRecentNoResults,
        LinearLayout hpRecentNoResultsLayout,
        LinearLayout hpRecentSectionLayout,
        LinearLayout hpRecentSectionMainLayout,
        ProgressViewBinding hpRecentSectionProgress,
        LinearLayout hpRecentSectionProgressLayout,
        ImageView hpRecentSortButton,
        LinearLayout hpSharedWithMeActionButtons,
        LinearLayout hpSharedWithMeHeaderLayout,
        TextView hpSharedWithMeHeaderTv,
        ExpandedListView hpSharedWithMeList,
        LinearLayout hpSharedWithMeListLayout,
        TextView hpSharedWithMeNoResults,
        LinearLayout hpSharedWithMeNoResultsLayout,
        LinearLayout hpSharedWithMeSectionLayout,
        LinearLayout hpSharedWithMeSectionMainLayout,
        ProgressViewBinding hpSharedWithMeSectionProgress,
        LinearLayout hpSharedWithMeSectionProgressLayout,
        ImageView hpSharedWithMeSortButton,
        ProgressViewBinding included,
        LinearLayout mainList,
        TextView pendingReadLabel,
        TextView recentFilesLabel,
        LinearLayout reconnectBottomBarLayout,
        TextView reconnectBottomBarNotify,
        TextView sharedWithMeLabel,
        SwipeRefreshLayout swipeContainer,
        WebView whatsNewWebview) {
        // Runs first, as Java requires, and hands the root view and the count of observed local
        // fields to ViewDataBinding before any view field is assigned.
        super(bindingComponent, root, localFieldCount);
        this.bottomPanel = bottomPanel;
        this.favoritesLabel = favoritesLabel;
        this.hpAllSectionsLayout = hpAllSectionsLayout;
        this.hpFavoritesActionButtons = hpFavoritesActionButtons;
        this.hpFavoritesHeaderLayout = hpFavoritesHeaderLayout;
        this.hpFavoritesHeaderTv = hpFavoritesHeaderTv;
        this.hpFavoritesList = hpFavoritesList;
        this.hpFavoritesListLayout = hpFavoritesListLayout;
        this.hpFavoritesNoResults = hpFavoritesNoResults;
        this.hpFavoritesNoResultsLayout = hpFavoritesNoResultsLayout;
        this.hpFavoritesSectionLayout = hpFavoritesSectionLayout;
        this.hpFavoritesSectionMainLayout = hpFavoritesSectionMainLayout;
        this.hpFavoritesSectionProgress = hpFavoritesSectionProgress;
        // Marks this binding as the container of the nested progress binding, so a rebind that
        // binding requests is scheduled through this one. Without the call, the nested binding
        // would rebind on its own schedule.
        setContainedBinding(this.hpFavoritesSectionProgress);
        this.hpFavoritesSectionProgressLayout = hpFavoritesSectionProgressLayout;
        this.hpFavoritesSortButton = hpFavoritesSortButton;
        this.hpMainScrollView = hpMainScrollView;
        this.hpReadackActionButtons = hpReadackActionButtons;
        this.hpReadackHeaderLayout = hpReadackHeaderLayout;
        this.hpReadackHeaderTv = hpReadackHeaderTv;
        this.hpReadackList = hpReadackList;
        this.hpReadackListLayout = hpReadackListLayout;
        this.hpReadackNoResults = hpReadackNoResults;
        this.hpReadackNoResultsLayout = hpReadackNoResultsLayout;
        this.hpReadackSectionLayout = hpReadackSectionLayout;
        this.hpReadackSectionMainLayout = hpReadackSectionMainLayout;
        this.hpReadackSectionProgress = hpReadackSectionProgress;
        setContainedBinding(this.hpReadackSectionProgress);
        this.hpReadackSectionProgressLayout = hpReadackSectionProgressLayout;
        this.hpReadackSortButton = hpReadackSortButton;
        this.hpRecentActionButtons = hpRecentActionButtons;
        this.hpRecentHeaderLayout = hpRecentHeaderLayout;
        this.hpRecentHeaderTv = hpRecentHeaderTv;
        this.hpRecentList = hpRecentList;
        this.hpRecentListLayout = hpRecentListLayout;
        this.hpRecentNoResults = hpRecentNoResults;
        this.hpRecentNoResultsLayout = hpRecentNoResultsLayout;
        this.hpRecentSectionLayout = hpRecentSectionLayout;
        this.hpRecentSectionMainLayout = hpRecentSectionMainLayout;
        this.hpRecentSectionProgress = hpRecentSectionProgress;
        setContainedBinding(this.hpRecentSectionProgress);
        this.hpRecentSectionProgressLayout = hpRecentSectionProgressLayout;
        this.hpRecentSortButton = hpRecentSortButton;
        this.hpSharedWithMeActionButtons = hpSharedWithMeActionButtons;
        this.hpSharedWithMeHeaderLayout = hpSharedWithMeHeaderLayout;
        this.hpSharedWithMeHeaderTv = hpSharedWithMeHeaderTv;
        this.hpSharedWithMeList = hpSharedWithMeList;
        this.hpSharedWithMeListLayout = hpSharedWithMeListLayout;
        this.hpSharedWithMeNoResults = hpSharedWithMeNoResults;
        this.hpSharedWithMeNoResultsLayout = hpSharedWithMeNoResultsLayout;
        this.hpSharedWithMeSectionLayout = hpSharedWithMeSectionLayout;
        this.hpSharedWithMeSectionMainLayout = hpSharedWithMeSectionMainLayout;
        this.hpSharedWithMeSectionProgress = hpSharedWithMeSectionProgress;
        setContainedBinding(this.hpSharedWithMeSectionProgress);
        this.hpSharedWithMeSectionProgressLayout = hpSharedWithMeSectionProgressLayout;
        this.hpSharedWithMeSortButton = hpSharedWithMeSortButton;
        this.included = included;
        // The same registration for the progress binding outside the sections. All five
        // ProgressViewBinding fields get this call right after assignment.
        setContainedBinding(this.included);
        this.mainList = mainList;
        this.pendingReadLabel = pendingReadLabel;
        this.recentFilesLabel = recentFilesLabel;
        this.reconnectBottomBarLayout = reconnectBottomBarLayout;
        this.reconnectBottomBarNotify = reconnectBottomBarNotify;
        this.sharedWithMeLabel = sharedWithMeLabel;
        this.swipeContainer = swipeContainer;
        this.whatsNewWebview = whatsNewWebview;
    }

    /**
     * Convenience overload that passes the default binding component set on DataBindingUtil, which
     * may be null, to the four-argument version.
     */
    @NonNull
    public static HomePageActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static HomePageActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot true, the inflated layout is added to root. With it false, root still
        // supplies layout parameters for the layout's top view but nothing is attached. A null
        // root leaves those parameters unresolved.
        return DataBindingUtil.<HomePageActivityBinding>inflate(inflater, R.layout.home_page_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static HomePageActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // For callers with no parent view. Uses the default binding component, as the
        // three-argument overload does.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static HomePageActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Passes a null root and false, so the returned binding's root view is not attached
        // anywhere and its layout parameters from the XML are not resolved against a parent until
        // the caller adds it to one.
        return DataBindingUtil.<HomePageActivityBinding>inflate(inflater, R.layout.home_page_activity, null, false, bindingComponent);
    }
    /**
     * For a view already inflated from home_page_activity. It uses the default component, as
     * inflate does.
     */
    public static HomePageActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static HomePageActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The inherited static bind looks the binding up by layout id. The cast holds only when
        // the view is the root of a home_page_activity layout.
        return (HomePageActivityBinding)bind(bindingComponent, view, R.layout.home_page_activity);
    }
}
