/*
 * Turns a string-keyed map from an activation exchange into typed public fields. Each recognised
 * key is copied only when its value has the expected class (String, or Integer for the message id
 * and error). Unknown keys and mistyped values are skipped, so those fields keep their defaults.
 */
package com.solmetro.gd.protocol;

import java.util.Map;

public class ActivationResponse {

    private static final String logTag = "xamlz";

    public String serverPublic = null;
    public int activationMessageId = 0;
    public String sendingNode = null;
    public String sendingNodeName = null;
    public String commitment = null;
    public String nonce = null;
    public String dhCommitment = null;
    public String gdAppId = null;
    public String gdAppVersion = null;
    /**
     * -1 means no Integer "interd_error" entry was present in the map.
     */
    public int error = -1;

    /**
     * Walks every entry once instead of looking keys up; a null map throws NullPointerException at
     * entrySet.
     */
    private ActivationResponse(Map<String, Object> response) {
        for (Map.Entry<String, Object> entity : response.entrySet()) {

            final String key = entity.getKey();
            final Object value = entity.getValue();

            if ("serverPublic".equals(key)) {
                if (value instanceof String) {
                    serverPublic = (String) value;
                }
            } else if ("interd_activation_messID".equals(key)) {
                // Only a boxed Integer is accepted; a Long or a numeric String leaves
                // activationMessageId at 0.
                if (value instanceof Integer) {
                    activationMessageId = (Integer) value;
                }
            } else if ("interd_sending_node".equals(key)) {
                if (value instanceof String) {
                    sendingNode = (String) value;
                }
            } else if ("interd_sending_node_name".equals(key)) {
                if (value instanceof String) {
                    sendingNodeName = (String) value;
                }
            } else if ("interd_commitment".equals(key)) {
                if (value instanceof String) {
                    commitment = (String) value;
                }
            } else if ("interd_nonce".equals(key)) {
                if (value instanceof String) {
                    nonce = (String) value;
                }
            } else if ("interd_dh_commitment".equals(key)) {
                if (value instanceof String) {
                    dhCommitment = (String) value;
                }
            } else if ("interd_gdappid".equals(key)) {
                if (value instanceof String) {
                    gdAppId = (String) value;
                }
            } else if ("interd_gdappversion".equals(key)) {
                if (value instanceof String) {
                    gdAppVersion = (String) value;
                }
            } else if ("interd_error".equals(key)) {
                if (value instanceof Integer) {
                    error = (Integer) value;
                }
            }
        }
    }

    /**
     * For example, a map holding "interd_error" = 5 and "serverPublic" = 7 yields error 5 and
     * serverPublic null, because 7 is not a String.
     */
    public static ActivationResponse fromMap(Map<String, Object> response) {
        return new ActivationResponse(response);
    }
}
