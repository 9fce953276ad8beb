package com.valnoro.android.activity;

import java.util.Locale;

/**
 * The "what's new" page of this version, from the app's assets; its close link ends the screen.
 */
public class WhatIsNewActivity extends BrowserActivity {

    @Override
    protected String getUrl() {
        return "file:///android_asset/whatsnew/whatsNew.html?" + Locale.getDefault().toString();
    }

    @Override
    protected boolean onUrl(String url) {
        if (url.endsWith("closeWhatsNew")) {
            finish();
            return true;
        }
        return false;
    }
}
