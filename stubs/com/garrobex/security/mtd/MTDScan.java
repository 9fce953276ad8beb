// Stand-in for the container library's MTDScan (its real code is not part of this app).
package com.garrobex.security.mtd;

public class MTDScan {
}
