/*
 * Exposes agentInit, which runs the init method inherited from NotifHandler.
 */
package com.garrobex.security.mtd.ndkproxy;

import com.solmetro.gd.ndkproxy.util.NotifHandler;

public class MTDAgentProxyImpl extends NotifHandler {
    public void agentInit() {
        this.init();
    }
}
