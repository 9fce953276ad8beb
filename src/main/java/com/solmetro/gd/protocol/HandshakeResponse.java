/*
 * Maps a handshake reply, given as a string-keyed map, onto public typed fields. Each recognised
 * key is copied only when its value is of the expected class; anything else is ignored. Boxed
 * fields stay null when their key is missing, while the primitive fields keep false or -1.
 */
package com.solmetro.gd.protocol;

import java.util.Map;

public final class HandshakeResponse {
    /**
     * The byte array from the map is stored by reference, not cloned.
     */
    public byte[] clientPublic = null;
    public String clientPublicHash = null;
    public byte[] serverCert = null;
    public byte[] securePackage = null;
    /**
     * Boxed so that null means no Integer "port" arrived, which is distinct from port 0.
     */
    public Integer port = null;
    /**
     * Tri-state: null when the key was absent or its value was not a Boolean.
     */
    public Boolean enterpriseUserMatch = null;
    public Boolean strictEnterpriseUserMatch = null;
    public Boolean authEnterpriseUserMatch = null;
    public Integer code = null;
    public String message = null;
    public boolean authError = false;
    public String requestId = null;
    public boolean sessionFlag = false;
    public boolean resetFlag = false;
    public String subcontainerPolicy = null;
    public String interdSendingNode = null;
    public String sequenceNumberHashKey = null;
    /**
     * Stays -1 until an Integer "sequenceNumberKey" is seen.
     */
    public int sequenceNumberKey = -1;

    private HandshakeResponse(Map<String, Object> response) {
        for (Map.Entry<String, Object> entity : response.entrySet()) {

            String key = entity.getKey();
            Object value = entity.getValue();

            if ("code".equals(key)) {
                if (value instanceof Integer) {
                    this.code = (Integer) value;
                }
            } else if ("authError".equals(key)) {
                if (value instanceof Boolean) {
                    // Unboxes into the primitive field; a missing or non-Boolean value leaves
                    // false.
                    this.authError = (Boolean) value;
                }
            } else if ("requestId".equals(key)) {
                if (value instanceof String) {
                    this.requestId = (String) value;
                }
            } else if ("message".equals(key)) {
                if (value instanceof String) {
                    this.message = (String) value;
                }
            } else if ("clientPublic".equals(key)) {
                if (value instanceof byte[]) {
                    this.clientPublic = (byte[]) value;
                }
            } else if ("clientPublicHash".equals(key)) {
                if (value instanceof String) {
                    this.clientPublicHash = (String) value;
                }
            } else if ("securePackage".equals(key)) {
                if (value instanceof byte[]) {
                    this.securePackage = (byte[]) value;
                }
            } else if ("serverCert".equals(key)) {
                if (value instanceof byte[]) {
                    this.serverCert = (byte[]) value;
                }
            } else if ("port".equals(key)) {
                if (value instanceof Integer) {
                    this.port = (Integer) value;
                }
            } else if ("enterpriseUserMatch".equals(key)) {
                if (value instanceof Boolean) {
                    this.enterpriseUserMatch = (Boolean) value;
                }
            } else if ("strictEnterpriseUserMatch".equals(key)) {
                if (value instanceof Boolean) {
                    this.strictEnterpriseUserMatch = (Boolean) value;
                }
            } else if ("authEnterpriseUserMatch".equals(key)) {
                if (value instanceof Boolean) {
                    this.authEnterpriseUserMatch = (Boolean) value;
                }
            } else if ("interd_subcontainer_policy".equals(key)) {
                if (value instanceof String) {
                    this.subcontainerPolicy = (String) value;
                }
            } else if ("interd_sending_node".equals(key)) {
                if (value instanceof String) {
                    this.interdSendingNode = (String) value;
                }
            } else if ("sequenceNumberKey".equals(key)) {
                if (value instanceof Integer) {
                    this.sequenceNumberKey = (Integer) value;
                }
            } else if ("sequenceNumberHashKey".equals(key) && (value instanceof String)) {
                this.sequenceNumberHashKey = ((String) value);
            }
        }
    }

    /**
     * For example, a map with "code" = 401 and "authError" = true gives code 401 and authError
     * true, while port stays null.
     */
    public static HandshakeResponse fromMap(Map<String, Object> response) {
        return new HandshakeResponse(response);
    }
}
