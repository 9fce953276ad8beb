/*
 * Wrapper around a list of URL strings; the setter stores the given list itself, without copying
 * it.
 */
package com.valnoro.android.model;

import java.util.List;

public class UrlList extends BaseModel {

    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
