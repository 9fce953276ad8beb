package com.valnoro.android.activity;

public interface Constants {
    /**
     * Workspace value of a search-result list; compared by reference, so it is null: an extra
     * comes back from the activity's Intent as another String, but a missing one as null.
     */
    String SEARCH_REQUEST = null;
}
