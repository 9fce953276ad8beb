package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.RecentSharedWithMeJson;

/**
 * Reads the sort order flag from the cached attribute map.
 */
public class RecentSharedWithMeJsonCached extends RecentSharedWithMeJson {
    public
    @Override
    Boolean getOrderAscending() {
        // Boxed Boolean may be null, so callers must check before unboxing.
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }
}
