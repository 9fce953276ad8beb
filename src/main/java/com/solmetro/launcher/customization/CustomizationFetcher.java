/*
 * Requests the launcher customization data for Android from the customization service and hands
 * the parsed Customization to its callback. The request goes through HttpClientProvider with a
 * retry policy of up to three attempts that accepts every response, and the answer arrives in
 * onResponse. Null is passed to the callback when the response is unsuccessful or its body carries
 * an APIError.
 */
package com.solmetro.launcher.customization;

import com.solmetro.launcher.collect.ApiRetryPolicy;
import com.solmetro.launcher.collect.Filter2;
import com.solmetro.launcher.collect.RetryPolicy;
import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.models.Customization;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;
import com.solmetro.launcher.servers.HttpClientProvider;
import com.solmetro.launcher.util.LauncherLog;

public class CustomizationFetcher implements ResponseCallback {

    private final CustomizationCallback callback;
    private final RetryPolicy<Response2> requestQueue;

    public CustomizationFetcher(CustomizationCallback callback) {
        this.callback = callback;
        this.requestQueue = ApiRetryPolicy.newBuilder().setMaxAttempts(3).setFilter(Filter2.ACCEPT_ALL).build();
    }

    public void requestCustomization() {
        LauncherLog.infoTagged(this, "Customization Service", "Send Customization service request");
        final Request2 getCustomization = Request2.get("com.garrobex.gdservice.launcher-customization", "/api/getlauncherdata?deviceType=Android",
                new Request2.HeaderBuilder());
        HttpClientProvider.getInstance().execute(getCustomization, requestQueue, this);
    }

    public interface CustomizationCallback {
        void onCustomization(Customization data);
    }

    @Override
    public void onResponse(Response2 response, Request2 originRequest) {
        LauncherLog.infoTagged(this, "Customization Service", "Customization service response received : " + response.isSuccessful());
        // Each response produces exactly one callback call: null when unsuccessful, null when an
        // APIError can be read from the body, and otherwise the body parsed as Customization.
        if (!response.isSuccessful()) {
            callback.onCustomization(null);
        } else {
            // The error shape is checked before the customization shape, so a body that parses as
            // APIError is never treated as data.
            APIError error = response.getBodyAs(APIError.class);
            if (error != null) {
                LauncherLog.debugTagged(this, "Customization Service", "Customization response contains error : " + error);
                callback.onCustomization(null);
            } else {
                Customization customization = response.getBodyAs(Customization.class);
                callback.onCustomization(customization);
            }
        }
    }
}
