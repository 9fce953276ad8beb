/*
 * One name and value pair for a search filter, pairing a SearchFilter key with a text value;
 * SearchRequestJson carries a list of these.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.connectors.common.BaseJson;

public class SearchFilterJson extends BaseJson {
    private SearchFilter filterName;
    private String filterValue;

    public void setFilterName(SearchFilter filterName) {
        this.filterName = filterName;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
