/*
 * Performs a directory lookup for one account and reports the outcome to its listener exactly once
 * per response. requestProfile posts a JSON body to the directory service lookup path through
 * HttpClientProvider, with a retry policy of at most three attempts whose filter accepts
 * successful responses. On a successful response carrying a non-empty array, the first entry is
 * saved to UserProfile and the listener receives the profile read back from it. In every other
 * case the listener receives the stored profile unchanged.
 */
package com.solmetro.launcher.profile;

import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.request.ContentType2;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.request.RequestBody;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;
import com.solmetro.launcher.collect.ApiRetryPolicy;
import com.solmetro.launcher.collect.Filter2;
import com.solmetro.launcher.servers.HttpClientProvider;
import com.solmetro.launcher.storage2.UserProfile;
import com.solmetro.launcher.util.LauncherLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequest implements ResponseCallback{

    private final String account;
    private final ProfileListener listener;

    /**
     * Package-private, so ProfileCache creates these; it passes itself as the listener.
     */
    ProfileRequest(final String aAccount, final ProfileListener aListener) {
        super();
        this.account = aAccount;
        this.listener = aListener;
    }

    /**
     * Only code 2001 is logged; for any API error the listener then receives the stored profile.
     */
    private void handleError(int code) {
        // 2001: subscription not found
        if (code == 2001) {
            LauncherLog.infoTagged(this,"Profile Service","onResponse: SUBSCRIPTION_NOT_FOUND");
        }
    }

    void requestProfile(){
        LauncherLog.infoTagged(this,"Profile Service","Request profile for "+ LauncherLog.describe(account));
        // The body is rebuilt on every call, and no extra header map is passed.
        final Request2 request = Request2.post("com.solmetro.gdservice.enterprise.directory", "/directoryservice/lookupuser",
                                      null,
                                      new RequestBody(ContentType2.JSON, buildRequestBody()));
        HttpClientProvider.getInstance().execute(request, ApiRetryPolicy.newBuilder()
                                                       .setMaxAttempts(3).setFilter(new Filter2<Response2>() {
            @Override
            public boolean accept(final Response2 event) {
                return event.isSuccessful();
            }
        }).build(), this);
    }

    /**
     * Example body: {"Account": a, "SearchKey": a, "MaxNumber": 10, "UserShape": ["DisplayName",
     * "GivenName", "Surname", "Photo", "WeddingAnniversary"]}. The account is used both as the
     * caller and as the search key. If a JSONException occurs, the partly filled object is still
     * returned and sent.
     */
    private JSONObject buildRequestBody() {
        JSONObject array = new JSONObject();
        try {
            array.put("Account", account)
                    .put("SearchKey", account)
                    .put("MaxNumber", 10);
            JSONArray userShape = new JSONArray()
                    .put("DisplayName")
                    .put("GivenName")
                    .put("Surname")
                    .put("Photo")
                    .put("WeddingAnniversary");
            array.put("UserShape", userShape);
        } catch (JSONException e) {
            LauncherLog.infoTagged(this,"Profile Service","JSONException occurred when fetching profile.");
        }
        return array;
    }

    /**
     * The profile is saved first and then read back, so the listener gets it in the form
     * UserProfile stores rather than the raw JSON.
     */
    protected synchronized void onProfileReceived(final JSONObject profileObject) {
        UserProfile.getInstance().saveProfile(profileObject);
        listener.onProfileLoaded(UserProfile.getInstance().getProfile());
    }

    @Override
    public void onResponse(Response2 resp, Request2 req) {
        // Unsuccessful responses hand the stored profile to the listener.
        if (!resp.isSuccessful()) {
            listener.onProfileLoaded(UserProfile.getInstance().getProfile());
            return;
        }

        // The error body is checked before the array. A successful HTTP status whose body parses
        // as an APIError is still handled as a failure.
        APIError error = resp.getBodyAs(APIError.class);
        if (error != null) {
            handleError(error.getErrorCode());
            listener.onProfileLoaded(UserProfile.getInstance().getProfile());
        } else {
            JSONArray body = resp.getBodyAs(JSONArray.class);
            // An empty or missing array hands the stored profile on, and only the first entry is used.
            // optJSONObject yields null when that entry is not an object, and the null is passed
            // on.
            if(body != null && body.length() > 0){
                onProfileReceived(body.optJSONObject(0));
            } else {
                listener.onProfileLoaded(UserProfile.getInstance().getProfile());
            }
        }
    }
}
