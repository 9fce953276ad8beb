/*
 * Builds each screen through start(), which points the given intent at the screen's class and runs
 * the screen through Robolectric's setup. The tests then check one view, press a button or link,
 * or check whether the screen is already finishing. The intents carry only the extras named in
 * each test. For BrowserActivity, an empty intent is expected to close the screen during setup.
 */
package com.valnoro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.authenticator.WhatsYourSiteActivity;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.security.SecurityExceptionActivity;
import com.valnoro.api.sdk.json.DocumentJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the browser, what's-new, info, what's-your-site and security-exception screens with the
 * extras their starters pass and checks that each shows its layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreensStartTest {

    /**
     * setClass makes the intent name the screen, the way an in-app start does; the activity is
     * returned already resumed.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void browserLoadsTheGivenPage() {
        // "file_path" carries the address the browser is given.
        BrowserActivity activity = start(BrowserActivity.class, new Intent().putExtra("file_path", "https://help.server.example/"));
        assertNotNull(activity.findViewById(R.id.browser_webview));
        // Not finishing shows that the address was accepted.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void browserWithoutAddressCloses() {
        // With no "file_path", the screen finishes during setup.
        assertTrue(start(BrowserActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void whatIsNewShowsAndClosesOnItsLink() {
        WhatIsNewActivity activity = start(WhatIsNewActivity.class, new Intent());
        assertNotNull(activity.findViewById(R.id.browser_webview));
        // true means onUrl handled the close link, and handling it finishes the screen.
        assertTrue(activity.onUrl("file:///android_asset/whatsnew/closeWhatsNew"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoShowsTheDocumentDetails() {
        DocumentJson doc = new DocumentJson();
        doc.setName("report.pdf");
        doc.setFolder("/plans");
        // The document goes in wrapped in a WDFile; the title is the same as the document's name.
        Intent intent = new Intent().putExtra("workspace", 12).putExtra("title", "report.pdf")
                .putExtra("document_details", new WDFile(doc));
        InfoActivity activity = start(InfoActivity.class, intent);
        assertEquals("report.pdf", ((TextView) activity.findViewById(R.id.info_name)).getText().toString());
        // The folder only has to appear somewhere in the details text.
        assertTrue(((TextView) activity.findViewById(R.id.info_details)).getText().toString().contains("/plans"));
    }

    @Test
    public void whatsYourSiteShowsTheTypedEmail() {
        WhatsYourSiteActivity activity = start(WhatsYourSiteActivity.class, new Intent().putExtra("email", "ann@company.example"));
        assertEquals("ann@company.example", ((TextView) activity.findViewById(R.id.whats_your_site_email)).getText().toString());
        // The OK button closes the screen.
        activity.findViewById(R.id.whats_your_site_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityExceptionOffersSignOut() {
        SecurityExceptionActivity activity = start(SecurityExceptionActivity.class, new Intent());
        // Only checks that the sign-out button exists; it is not clicked.
        assertNotNull(activity.findViewById(R.id.security_exception_sign_out));
    }
}
