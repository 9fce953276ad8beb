// Stand-in for the push-messaging library's instance-id answer.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
