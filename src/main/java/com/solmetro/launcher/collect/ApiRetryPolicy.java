/*
 * Retry policy for Response2 results that wraps the caller's filter with a check for an APIError
 * body carrying code 3001. Such a response clears the stored auth token and is rejected by the
 * wrapper; any other response is judged by the caller's filter. Instances come from newBuilder,
 * whose builder overrides createPolicy so the shared delay schedule is paired with the wrapped
 * filter.
 */
package com.solmetro.launcher.collect;

import android.support.annotation.NonNull;

import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.storage.AuthTokenHelper;
import com.solmetro.launcher.response.Response2;

import java.util.List;

public class ApiRetryPolicy extends RetryPolicy<Response2> {

    ApiRetryPolicy(List<Long> delays, @NonNull Filter2<Response2> filter) {
        super(delays, new ApiErrorFilter(filter));
    }

    public static RetryPolicyBuilder<Response2> newBuilder() {
        return new ApiRetryPolicyBuilder();
    }

    private static class ApiErrorFilter implements Filter2<Response2> {

        private Filter2<Response2> filter;

        ApiErrorFilter(Filter2<Response2> filter) {
            this.filter = filter;
        }

        private boolean hasApiErrorCode(Response2 response) {
            // Only a non-null APIError whose code is exactly 3001 matches; every other response
            // falls through to the caller's filter.
            APIError apiError = response.getBodyAs(APIError.class);
            return apiError != null && apiError.getErrorCode() == 3001;
        }

        @Override
        public boolean accept(Response2 response) {
            // error code 3001 clears the stored token and stops retrying
            if (hasApiErrorCode(response)) {
                // The token is cleared as a side effect of each accept call on a matching
                // response, so checking the same response twice clears it twice.
                AuthTokenHelper.clearToken();
                return false;
            } else {
                return filter.accept(response);
            }
        }

    }


    private static class ApiRetryPolicyBuilder extends RetryPolicyBuilder<Response2> {

        @Override
        public RetryPolicy<Response2> createPolicy(int maxAttempts, @NonNull Filter2<Response2> filter) {
            return new ApiRetryPolicy(buildDelays(maxAttempts), filter);
        }

    }

}
