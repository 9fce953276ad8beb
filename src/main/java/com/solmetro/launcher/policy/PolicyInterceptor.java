/*
 * Hook handed each policy set after a successful upload.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.models.Policies;

public interface PolicyInterceptor {
    void intercept(Policies policies);
}
