/*
 * Builds a new API client or document link handler for a given context and account; each call
 * creates a fresh object.
 */
package com.valnoro.android.watchdoxapi;

import android.accounts.Account;
import android.content.Context;

import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.android.watchdoxapi.impl.ValnoRoAPIClientImpl;

public class ValnoRoAPIClientFactory {
    public static final String DEFAULT_SERVER_URL = "https://www.docserver.example";

    /**
     * Get the Valnoro API client
     */
    public static ValnoRoAPIClient getValnoRoApiClient(Context context, Account account) {
        // The declared return type is the interface, so callers depend only on ValnoRoAPIClient.
        return new ValnoRoAPIClientImpl(context, account);
    }

    /**
     * Get the Valnoro Document link handler
     */
    public static DocumentLinkHandler getValnoRoDocumentLinkHandler(Context context, Account account) {
        return new DocumentLinkHandler(context, account);
    }
}
