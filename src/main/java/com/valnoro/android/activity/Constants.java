package com.valnoro.android.activity;

public interface Constants {
    /**
     * Workspace value of a search-result list; compared by reference.
     */
    String SEARCH_REQUEST = "search_request";
}
