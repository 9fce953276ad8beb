// Stand-in for the container library's ActivationRequestSender: asks the container app that activates this one
// (easy activation) for an access key, through the ICC service client.
package com.solmetro.gd.activation;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;

import java.util.HashMap;
import java.util.Map;

public final class ActivationRequestSender {
    static final String ACTIVATION_SERVICE = "com.solmetro.gd.service.activation";
    private static final ActivationRequestSender INSTANCE = new ActivationRequestSender();

    public static ActivationRequestSender getInstance() {
        return INSTANCE;
    }

    public String sendActivationRequest(String activationCode, String appId, String appName, String appVersion,
                                        String activatingApp, String deviceName) throws GDServiceException {
        Map<String, String> request = new HashMap<>();
        request.put("activationCode", activationCode);
        request.put("applicationId", appId);
        request.put("applicationName", appName);
        request.put("applicationVersion", appVersion);
        request.put("deviceName", deviceName);
        return GDServiceClient.sendTo(activatingApp, ACTIVATION_SERVICE, "1.0.0", "requestActivation", request, null,
                GDICCForegroundOptions.PreferPeerInForeground);
    }
}
