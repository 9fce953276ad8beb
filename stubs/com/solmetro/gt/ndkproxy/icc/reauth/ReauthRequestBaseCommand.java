// Stand-in for the container library's ReauthRequestBaseCommand: base of the ICC re-authentication commands. It
// holds the ICC manager, the message's parameters and the key exchanges open with other apps, by app id.
package com.solmetro.gt.ndkproxy.icc.reauth;

import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.IccManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReauthRequestBaseCommand {
    protected static final Map<String, GTContainerCrypto> _dhContainerStore = new ConcurrentHashMap<>();
    protected final IccManager iccManager;
    protected final Map<String, Object> params;

    protected ReauthRequestBaseCommand(IccManager iccManager, Map<String, Object> params) {
        this.iccManager = iccManager;
        this.params = params;
    }
}
