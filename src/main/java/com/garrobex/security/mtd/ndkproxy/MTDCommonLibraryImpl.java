/*
 * Lazily created singleton that runs the inherited init when it is built, then forwards each
 * commonLib call to the matching DarkModeConfig method. These cover policy lookup, typed data
 * injection for a scan, scan status, compliance, container lock and enablement. The constructor is
 * public, so instances can also be created outside getInstance.
 */
package com.garrobex.security.mtd.ndkproxy;

import com.garrobex.security.mtd.MTDScan$Status;
import com.garrobex.security.mtd.MTDScan$Type;
import com.garrobex.security.mtd.policy.MTDPolicy;
import com.solmetro.gd.ndkproxy.util.DarkModeConfig;

import java.util.Date;
import java.util.HashMap;

public class MTDCommonLibraryImpl extends DarkModeConfig {
    private static MTDCommonLibraryImpl sInstance;

    public MTDCommonLibraryImpl() {
        this.commonLibInit();
    }

    /**
     * Builds the instance on the first call and returns that same instance on later calls.
     */
    public static MTDCommonLibraryImpl getInstance() {
        if (sInstance == null) {
            sInstance = new MTDCommonLibraryImpl();
        }
        return sInstance;
    }

    public void commonLibInit() {
        // A ClassNotFoundException from init is swallowed, so construction still succeeds.
        // Unchecked exceptions from init still propagate.
        try {
            this.init();
        } catch (ClassNotFoundException ignored) {
        }

    }

    /**
     * Same as calling the overload below with forceServerUpdate set to false.
     */
    public MTDPolicy commonLibGetMTDPolicy() {
        return this.getMTDPolicy(false);
    }

    public final MTDPolicy commonLibGetMTDPolicy(boolean forceServerUpdate) {
        return this.getMTDPolicy(forceServerUpdate);
    }

    /**
     * Overload resolution picks the inject method from the static type of the third argument: the
     * literal 5 goes to injectDataInt, 5L to injectDataLong and 5f to injectDataFloat.
     */
    public void commonLibInjectData(long ref, String scanID, Object[] arrayData) {
        this.injectDataArray(ref, scanID, arrayData);
    }

    public void commonLibInjectData(long ref, String scanID, String stringData) {
        this.injectDataString(ref, scanID, stringData);
    }

    public void commonLibInjectData(long ref, String scanID, Date dateData) {
        this.injectDataDate(ref, scanID, dateData);
    }

    public void commonLibInjectData(long ref, String scanID, int intData) {
        this.injectDataInt(ref, scanID, intData);
    }

    public void commonLibInjectData(long ref, String scanID, float floatData) {
        this.injectDataFloat(ref, scanID, floatData);
    }

    public void commonLibInjectData(long ref, String scanID, long longData) {
        this.injectDataLong(ref, scanID, longData);
    }

    public void commonLibInjectData(long ref, String scanID, HashMap hashMapData) {
        this.injectDataHashMap(ref, scanID, hashMapData);
    }

    public final MTDScan$Status commonLibGetScanStatus(MTDScan$Type type) {
        return this.getScanStatus(type);
    }

    public final boolean commonLibIsCompliant() {
        return this.isCompliant();
    }

    public final boolean commonLibIsContainerLocked() {
        return this.isContainerLocked();
    }

    public final boolean commonLibIsMTDEnabled() {
        return this.isMTDEnabled();
    }

}
