/*
 * Jackson-bound wrapper whose nested UserKeys holds a single privateKey string, read and written
 * through plain accessors.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KeysWrapper  extends BaseModel {

    @JsonProperty
    private UserKeys userKeys;

    public UserKeys getUserKeys() {
        return userKeys;
    }

    public void setUserKeys(UserKeys userKeys) {
        this.userKeys = userKeys;
    }

    /**
     * Returns the nested privateKey, so it throws NullPointerException while userKeys is unset.
     */
    @Override
    public String toString() {
        return userKeys.privateKey;
    }

    public static class UserKeys {

        @JsonProperty
        private String privateKey;

        public String getPrivateKey() {
            return privateKey;
        }

        public void setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
        }
    }
}
