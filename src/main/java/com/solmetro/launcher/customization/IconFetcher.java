/*
 * Downloads one customization icon by path from the customization service and reports it as a
 * CustomIcon to its callback. Each request goes through HttpClientProvider with a retry policy of
 * up to three attempts that accepts every response. onResponse calls the callback once per
 * response and passes null on failure.
 */
package com.solmetro.launcher.customization;

import com.solmetro.launcher.collect.ApiRetryPolicy;
import com.solmetro.launcher.collect.Filter2;
import com.solmetro.launcher.collect.RetryPolicy;
import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.models.CustomIcon;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;
import com.solmetro.launcher.servers.HttpClientProvider;
import com.solmetro.launcher.util.CommUtils;
import com.solmetro.launcher.util.LauncherLog;

public class IconFetcher implements ResponseCallback {
    private IconCallback callback;
    private RetryPolicy requestQueue;

    public IconFetcher(IconCallback callback) {
        this.callback = callback;
        this.requestQueue = ApiRetryPolicy.newBuilder().setMaxAttempts(3).setFilter(Filter2.ACCEPT_ALL).build();
    }

    public interface IconCallback {
        void onIconFetched(CustomIcon icon);
    }

    public void fetchIcon(String uri) {
        // The path is sent under the same service key as the customization request, with null for
        // the header builder.
        final Request2 request = Request2.get("com.garrobex.gdservice.launcher-customization", uri, null);
        HttpClientProvider.getInstance().execute(request, requestQueue, this);
    }

    @Override
    public void onResponse(Response2 response, Request2 originRequest) {
        if (!response.isSuccessful()) {
            // Only the file name from the request path is logged, and it identifies the icon in
            // both failure lines.
            LauncherLog.debugTagged(this,"Customization Service", "Icon fetch request failed for " + CommUtils.getUriFileName(originRequest.getPath()));
            callback.onIconFetched(null);
        } else {
            APIError err = response.getBodyAs(APIError.class);
            if (err != null) {
                LauncherLog.debugTagged(this,"Customization Service", "Icon fetch response contains error for " + CommUtils.getUriFileName(originRequest.getPath())
                        + " : " + err);
                callback.onIconFetched(null);
            } else {
                CustomIcon icon = response.getBodyAs(CustomIcon.class);
                callback.onIconFetched(icon);
            }
        }
    }

}
