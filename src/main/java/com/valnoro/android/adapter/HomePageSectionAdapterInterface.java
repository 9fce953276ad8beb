/*
 * Declares the contract that each home page section adapter fulfils. T is the item type of the
 * list and U is the JSON response that performAction returns and performPostAction receives.
 * Sections expose loading (update, asyncRefreshList, getObjectsFromLocal), readiness flags, click
 * handling, sort resources and room collection through these methods.
 */
package com.valnoro.android.adapter;

import android.view.View;
import android.widget.ListView;

import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.connectors.common.BaseJson;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public interface HomePageSectionAdapterInterface<T extends Serializable, U extends BaseJson> {
    public void updateAfterSort();

    public void showAll();

    public void update(boolean localOnly, boolean forceUiUpdate);

    public boolean isFinishedWebLoad();

    public boolean isReady();

    public void myOnClicked(View v);

    public U performAction(ValnoRoApiClient api) throws ValnoroSDKException;

    public void performPostAction(U u) throws ValnoroSDKException;

    public void asyncRefreshList(final boolean forceUiUpdate);

    public List<T> getObjectsFromLocal();

    public int getMaxLines();

    public void onListItemClick(final ListView l, View v, int position, long id);

    public String getSortPrefKey();

    public int getSortSectionTitleResId();

    public void updateSectionTitle();

    public int getSortSectionSortByResId();

    public boolean shouldHideSectionOnEmpty();

    /**
     * Returns the distinct rooms referenced by the given items; an implementation decides which
     * items count.
     */
    public Set<String> getRoomsSet(List<T> items);
    public void showHideSectionLoadingProgressView(boolean visibility);
}
