/*
 * Shared base for the device-id controls. requestDeviceID saves the caller's callback and starts
 * the subclass's calculateDeviceID. The subclass calls notifyCallback once an id is ready. The
 * state field, set in the subclass's initState, decides which ids that callback receives.
 */
package com.solmetro.gd.deviceid;

import com.solmetro.gd.receiver.DeviceIDReceiver;
import com.solmetro.gt.deviceid.DeviceIDCallback;
import com.solmetro.gt.ndkproxy.util.GTLog;

public abstract class DeviceIDControlBase implements DeviceIDControlContract {
    protected int state;
    protected String bbdId;
    protected String legacyId;
    private DeviceIDCallback callback;
    private boolean bbdEnabled;

    public DeviceIDControlBase() {
        // This runs the subclass's initState before the subclass constructor body, so state is
        // already set when that body runs.
        initState();
    }

    protected abstract void initState();

    protected abstract void calculateDeviceID();

    public final void requestDeviceID(DeviceIDCallback dlg, boolean res) {
        // The callback is saved before calculateDeviceID because that call can end in
        // notifyCallback, which reads it.
        callback = dlg;
        bbdEnabled = res;
        calculateDeviceID();
    }

    public void handleBroadcastedDeviceID(String extra, DeviceIDReceiver deviceIDReceiver) {
    }

    public void clearStoredId() {
    }

    protected final void notifyCallback() {
        // If no callback has been set yet, the result is dropped.
        if (callback != null) {
            // In INIT only the legacy id is reported and the second argument is null; in any other
            // state the BBD id comes first and the legacy id second.
            if (state == BaseState.INIT) {
                GTLog.log(14,
                        DeviceIDControlBase.class.getSimpleName()
                                + " doDeviceIDCallback returning legacyDeviceID \n");
                callback.onDeviceID(legacyId, null);
            } else {
                GTLog.log(14, DeviceIDControlBase.class.getSimpleName() +
                        " doDeviceIDCallback returning both BBDID and (maybe) legacyId \n");
                callback.onDeviceID(bbdId, legacyId);
            }
        }
    }

    /**
     * Decides which ids the callback reports: INIT only the legacy id, STORED the BBD id and the legacy id
     */
    protected static final class BaseState {
        public static final int INIT = 1;
        public static final int STORED = 2;
        private static final int[] allStates = {INIT, STORED};

        protected BaseState() {
        }
    }
}
