package com.valnoro.android.utils;

/**
 * One "name:value" filter of a search query.
 */
public class FilterToken {

    public final String tokenMatchString;
    public final String valueMatchString;

    public FilterToken(String tokenMatchString, String valueMatchString) {
        this.tokenMatchString = tokenMatchString;
        this.valueMatchString = valueMatchString;
    }
}
