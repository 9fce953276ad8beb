package com.solmetro.gd.deviceid;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.solmetro.gd.appcontext.AppContextHolder;
import com.solmetro.gd.servicelookup.PackageRank;
import com.solmetro.gd.servicelookup.ServiceFinder;
import com.solmetro.gd.bbdid.BBDIDGenerator;
import com.solmetro.gd.device.DeviceUtils;
import com.solmetro.gd.fix.DeviceIdConsumer;
import com.solmetro.gd.fix.DeviceIdListener;
import com.solmetro.gd.receiver.DeviceIDReceiver;
import com.solmetro.gd.storage.DeviceIDStorage;
import com.solmetro.gt.deviceid.DeviceIDOptions;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * BBD implementation, used from API 23 in user 0 and from API 26 otherwise.
 */
public final class BBDDeviceIDControl extends DeviceIDControlBase {

    private int state2;
    private int providerCount;
    private boolean bbdMode;
    private static volatile List<PackageRank> providers;

    public BBDDeviceIDControl(int connectivityMode) {
        if (connectivityMode == DeviceIDOptions.Mode.INCLUDE_LEGACY) {
            bbdMode = true;
        } else {
            bbdMode = false;
        }
        initState();
    }


    @Override
    protected final void initState() {
        setState(BBDState.INIT);  //state for checking if BBDRetrievedID is stored
        state = BaseState.STORED;  //state to track compatible deviceID is stored
    }

    @Override
    protected final void calculateDeviceID() {
        providerCount = 0;
        try {
            if (bbdMode) {
                legacyId = DeviceUtils.getLegacyDeviceId(AppContextHolder.getInstance().getContext());
            } else {
                legacyId = null;
            }
        } catch (Exception e) {
            GTLog.log(12, "DeviceIDControl Error generating ID ="
                    + e.getMessage()
                    + Log.getStackTraceString(e) + "\n");

        }
        processState();
    }

    /**
     * Store a DeviceID received by broadcast and unregister the receiver
     */
    @Override
    public final void handleBroadcastedDeviceID(String bbdRetrieveID, DeviceIDReceiver deviceIDReceiver) {
        GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::updateBroadcastedDeviceID" + bbdRetrieveID + "\n");
        if (!bbdRetrieveID.isEmpty()) {
            String deviceIDInfo = "DeviceID Broadcasted " + System.currentTimeMillis();
            new DeviceIDStorage().store(bbdRetrieveID, deviceIDInfo);
            setState(BBDState.STORED);
            bbdId = bbdRetrieveID;
            notifyCallback();
        }
        AppContextHolder.getInstance().getContext().unregisterReceiver(deviceIDReceiver);
    }

    /**
     * Clear the persisted ids and force regeneration
     */
    @Override
    public final void clearStoredId() {
        new DeviceIDStorage().clear();
    }

    private void setState(int newState) {
        state2 = newState;
    }

    private void processState() {
        switch (state2) {
            case BBDState.INIT:
            case BBDState.STORED: {
                if (state2 == (BBDState.INIT)) {
                    GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_INIT \n");
                } else {
                    GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_STORED \n");
                }

                new CheckStorageTask().execute();
                break;
            }
            case BBDState.SEARCHING: {
                GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_SEARCHING \n");
                // We were unable to find an already stored ID so get the list of all BBD apps
                List<PackageRank> sortedServices = new ServiceFinder().getSortedServices();
                providers = sortedServices;
                providerCount = sortedServices.size();
                if (providerCount > 0) {
                    new SearchProvidersTask().execute(sortedServices);
                } else {
                    GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::ProcessState STATE_SEARCHING No other BBD Apps to search for DeviceID \n setState - STATE_CALCULATING \n");
                    setState(BBDState.CALCULATING);  // indicate we are now calculating the ID
                    processState();
                }
                break;
            }
            case BBDState.CALCULATING: {
                if ((BBDIDGenerator.isWaitRequired() && !bbdMode)) {
                    setState(BBDState.WAITING);
                    return;
                }
                GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_CALCULATING \n");
                // no ID found start AsyncTask to generate it
                new CalculateIDTask().execute();
                break;
            }
            case BBDState.WAITING: {
                GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_WAITING \n");
                break;
            }
        }
    }

    /**
     * States to track progress of generating the DeviceID
     */
    static final class BBDState {
        public static final int INIT = 1;
        public static final int STORED = 2;
        public static final int SEARCHING = 3;
        public static final int CALCULATING = 4;
        public static final int WAITING = 5;
        private static final int[] allStates = {INIT, STORED, SEARCHING, CALCULATING, WAITING};

        protected BBDState() {
        }
    }

    /**
     * Async Task to check if deviceID already stored
     */
    final class CheckStorageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected final String doInBackground(Void... voids) {
            return readStoredId();
        }

        protected final void onPostExecute(String result) {
            onStoredIdRead(result);
        }

        /**
         * Try to retrieve the persisted ID
         *
         * @return String - the stored ID
         */
        private static String readStoredId() {
            return new DeviceIDStorage().read();
        }

        /**
         * Callback after AsyncTask executes to read the stored id
         */
        private void onStoredIdRead(String result) {
            super.onPostExecute(result);

            if (!result.isEmpty()) {
                GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::CheckStorageAsyncTask DeviceId Stored \n");
                // found the DeviceID
                setState(BBDState.STORED);  // indicate the issued deviceID is stored
                bbdId = result;
                notifyCallback();
            } else {
                GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::CheckStorageAsyncTask No DeviceId locally stored " +
                        "processNextState STATE_SEARCHING \n");
                // found no ID stored so search other BBD Apps
                setState(BBDState.SEARCHING);  // indicate we are now searching apps for the ID
                processState();
            }
        }
    }

    /**
     * Async Task to search for stored DeviceId in another APP using an exported Service
     */
    final class SearchProvidersTask extends AsyncTask<List<PackageRank>, Void, Void> implements DeviceIdListener {

        BBDDeviceIDObject result;
        private boolean resultReady = false;
        private AtomicReference<BBDDeviceIDObject> pendingResult;
        private String providerPackage;

        @Override
        public final Void doInBackground(List<PackageRank>... services) {
            return searchProviders(services);
        }

        @Override
        protected final void onPostExecute(Void result) {
            onSearchComplete();
        }

        /**
         * Iterates through the list of other bbd applications and tries to retrieve the DeviceID
         *
         * @param serviceList - List of bbd application packages that implement the exported service
         */

        private Void searchProviders(List<PackageRank>... serviceList) {
            List<PackageRank> svcList = serviceList[0];

            result = new BBDDeviceIDObject("", 0);
            providerPackage = "";
            int size = svcList.size();
            GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask: Number Providers = " + size + "\n");
            // block the AsyncTask thread on pendingResult until the bound service answers
            for (int i = 0; i < size; i++) {

                String packageName = svcList.get(i).getPackageName();
                if (packageName.equals(AppContextHolder.getInstance().getContext().getPackageName())) {
                    continue;
                }
                String ServiceName = svcList.get(i).getClassName();
                GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask retrieving DeviceId from  "
                        + packageName + " using Service " + ServiceName + "\n");
                if (pendingResult == null) {
                    pendingResult = new AtomicReference<>(result);
                }
                resultReady = false;
                if (DeviceIdConsumer.getInstance().bind(this, packageName, ServiceName)) {
                    synchronized (pendingResult) {
                        try {
                            while (!resultReady) {
                                pendingResult.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        result = pendingResult.get();
                        pendingResult.set(null);
                        if (!result.getDeviceID().isEmpty()) {
                            // We have a valid result from a service so return
                            providerPackage = packageName;
                            break;
                        }
                    }
                } else {
                    // binding failed
                    result = new BBDDeviceIDObject("", 0);
                    pendingResult = null;
                }
            }
            return null;
        }

        private void onSearchComplete() {
            String localDeviceIDRetrieved = result.getDeviceID();
            if (!localDeviceIDRetrieved.isEmpty()) {
                GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask DeviceId Retrieved \n");
                String deviceIDInfo = providerPackage + " " + System.currentTimeMillis();
                new DeviceIDStorage().store(localDeviceIDRetrieved, deviceIDInfo);
                setState(BBDState.STORED);
                bbdId = localDeviceIDRetrieved;
                notifyCallback();
            } else {
                //We were unable to retrieve id from another app so self generate
                GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask No DeviceId Retrieved processNextState - STATE_CALCULATING \n");
                setState(BBDState.CALCULATING);  // indicate we are now calculating the ID
                processState();
            }
        }

        /**
         * Implementing the method of the DeviceIdListener interface.
         */
        @Override
        public final void onDeviceIdReceived(BBDDeviceIDObject value) {
            if (pendingResult != null) {
                synchronized (pendingResult) {
                    resultReady = true;
                    pendingResult.set(value);

                    pendingResult.notify();
                }
            }
        }
    }

    /**
     * Async Task to Calculate the BBDDeviceID
     */
    final class CalculateIDTask extends AsyncTask<Void, Void, String> {

        @Override
        protected final String doInBackground(Void... voids) {
            return calculateId();
        }

        protected final void onPostExecute(String result) {
            onIdCalculated(result);
        }

        /**
         * @return The BBDDeviceID.
         */
        private static String calculateId() {
            GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::CalculatingDeviceIDAsyncTask DeviceId Generated \n");
            return new BBDIDGenerator().getInstance().generateId();
        }

        /**
         * Callback after AsyncTask executes to generate new and retrieved ids
         */

        private void onIdCalculated(String result) {
            super.onPostExecute(result);
            if (!result.isEmpty()) {
                String deviceIDInfo = "Generated " + System.currentTimeMillis();
                new DeviceIDStorage().store(result, deviceIDInfo);
                setState(BBDState.STORED);
                if (providerCount > 0) {
                    broadcastDeviceID(result);
                }
                bbdId = result;
                notifyCallback();
            }
        }

        /**
         * Broadcast the new deviceID to other BBD apps
         *
         * @param DeviceIDToBroadcast - the deviceID to broadcast
         */
        private static void broadcastDeviceID(String DeviceIDToBroadcast) {
            GTLog.log(16, "GTDeviceID::DeviceIDControlImpl::sendDeviceIDBroadcast" + DeviceIDToBroadcast + "\n");
            List<PackageRank> receivers = providers;
            if (receivers == null) {
                return;
            }
            Set<String> packages = new HashSet<>();
            for (PackageRank receiver : receivers) {
                String packageName = receiver.getPackageName();
                if (packageName == null || !packages.add(packageName)) {
                    continue;
                }
                Intent intent = new Intent();
                intent.setAction("com.garrobex.bbd.intent.action.ACTION_ID_BROADCAST");
                intent.setPackage(packageName);
                BBDDeviceIDObject rcvURI = new BBDDeviceIDObject(DeviceIDToBroadcast, 1001);
                intent.putExtra("DeviceIDObject", rcvURI);
                AppContextHolder.getInstance().getContext().sendBroadcast(intent);
            }
        }
    }
}
