package com.valnoro.android.activity;

/**
 * Told when a list's content starts and finishes refreshing.
 */
public interface ContentRefreshListener {
    void onRefreshStart(boolean showProgress);

    void onRefreshCompleted();

    void OnAsyncRefresh();
}
