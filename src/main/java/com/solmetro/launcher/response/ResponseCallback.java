/*
 * Callback given a response along with its request; NO_OP ignores both when no handling is needed.
 */
package com.solmetro.launcher.response;

import com.solmetro.launcher.request.Request2;

public interface ResponseCallback {

    void onResponse(Response2 response, Request2 request);

    ResponseCallback NO_OP = new ResponseCallback() {
        @Override
        public void onResponse(Response2 response, Request2 request) {

        }
    };
}
