/*
 * Home-page section listing favourite documents, ordered by last update. It fills in the hooks of
 * HomePageFodTypeSectionBaseAdapter: fetching the items, handling show-all, the title, and the
 * sort settings. The same negated mIsSortDescending flag goes to the fetch and to show-all, so
 * both follow the user's sort choice.
 */
package com.valnoro.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.view.ExpandedListView;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;

public class HomePageFavoritesSectionAdapter extends HomePageFodTypeSectionBaseAdapter {

    public HomePageFavoritesSectionAdapter(ValnoRoApiManager valnoRoApiManager, ValnoRoAPIClient valnoRoAPIClient, HomePageActivity activity,
                                         HomePageListener homePageListener, ExpandedListView listView, View header, View sectionView,
                                         View waitProgress, View emptyListMessage, View watermarkView,
                                         TextView titleButton, ImageView foldButton, Boolean sortToggle) {
        super(valnoRoApiManager, valnoRoAPIClient, activity, homePageListener, listView, header, sectionView, waitProgress, emptyListMessage, watermarkView,
                titleButton, foldButton, sortToggle);
    }

    @Override
    public ItemListJson performAction(ValnoRoApiClient valnoRoApiClient) throws ValnoroSDKException {
        // Offline availability is not checked, per the called method's name, and the boolean sort
        // argument is the negation of mIsSortDescending.
        return FolderAndDocumentListAdapter.getListFavoriteDocumentsNoOfflineCheck(valnoRoApiClient, ApiDocumentOrderSDS.LAST_UPDATED, !mIsSortDescending, 0, 10, null);
    }

    @Override
    public void performPostAction(ItemListJson itemList) throws ValnoroSDKException {
        // Do nothing
    }

    @Override
    public void showAll() {
        if (mHomePageListener != null) {
            // Passes this section's fixed id, its title resource and the same negated sort flag
            // used for fetching.
            mHomePageListener.onShowAll("-4", R.string.favorites,!mIsSortDescending);
        }
    }

    @Override
    public boolean shouldHideSectionOnEmpty() {
        // The section stays visible even with no favourites, showing the empty-list message.
        return false;
    }

    @Override
    public void updateSectionTitle() {
        // Posted to the UI thread because the title view may be updated from a background load.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mActivity != null) {
                    mSectionTitleTextView.setText(mActivity.getString(R.string.home_page_favorites_section_header_title));
                }
            }
        });
    }

    @Override
    public String getSortPrefKey() {
        // Preference key under which this section's last sort choice is stored, separate from
        // other sections.
        return "lastSortHPFavorites";
    }

    @Override
    public int getSortSectionSortByResId() {
        return R.string.home_page_section_favorites_sort_by;
    }

    @Override
    public int getSortSectionTitleResId() {
        return R.string.home_page_favorites_section_header_title;
    }
}
