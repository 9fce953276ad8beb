// Stand-in for the container library's MTDPolicy (its real code is not part of this app).
package com.garrobex.security.mtd.policy;

public class MTDPolicy {
}
