/*
 * Loads the address from the launching intent into a WebView with JavaScript and DOM storage on,
 * showing a progress bar while loading and the page title as the activity title. Subclasses may
 * override getUrl to supply another address and onUrl to take over navigations. Back moves through
 * the WebView's history before leaving, and the up button closes the activity.
 */
package com.valnoro.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.GoodAppCompatActivity;

/**
 * Shows a web page inside the app (help, privacy, terms, support, the e-signature sender view);
 * the address comes in the "file_path" extra.
 */
public class BrowserActivity extends GoodAppCompatActivity {

    protected WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ProgressBar progress = (ProgressBar) findViewById(R.id.browser_progress);
        mWebView = (WebView) findViewById(R.id.browser_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the address itself; true stops the load.
                return onUrl(url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar shows while loading and hides once progress reaches 100.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        String url = getUrl();
        // Without an address there is nothing to show, so the activity closes at once.
        if (url != null)
            mWebView.loadUrl(url);
        else
            finish();
    }

    protected String getUrl() {
        return getIntent().getStringExtra("file_path");
    }

    /** Returns true when the address was handled and is not to be loaded. */
    protected boolean onUrl(String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first; only on the first page does it leave the
        // activity.
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
