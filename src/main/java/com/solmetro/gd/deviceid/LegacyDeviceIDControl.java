package com.solmetro.gd.deviceid;

import android.os.AsyncTask;
import android.util.Log;

import com.solmetro.gd.appcontext.AppContextHolder;
import com.solmetro.gd.device.DeviceUtils;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Legacy implementation, used below API 23 in user 0 and below API 26 otherwise.
 */
public final class LegacyDeviceIDControl extends DeviceIDControlBase {

    @Override
    protected final void initState() {
        state = BaseState.INIT;
    }

    @Override
    protected final void calculateDeviceID() {
        new GenerateIDTask().execute();
    }

    /**
     * Async Task to Generate the legacyDeviceID
     */
    final class GenerateIDTask extends AsyncTask<Void, Void, String> {

        @Override
        protected final String doInBackground(Void... voids) {
            return generateDeviceID();
        }

        protected final void onPostExecute(String result) {
            onIdGenerated(result);
        }

        /**
         * @return the legacy device ID, or null if generating it failed
         */
        private static String generateDeviceID() {
            String id = null;

            try {
                id = DeviceUtils.getLegacyDeviceId(AppContextHolder.getInstance().getContext());
            } catch (Exception e) {
                GTLog.log(12, "DeviceIDControl Error generating ID ="
                        + e.getMessage()
                        + Log.getStackTraceString(e) + "\n");

            }
            return id;
        }

        /**
         * Callback after AsyncTask executes to generate the legacy id
         */

        private void onIdGenerated(String result) {
            super.onPostExecute(result);
            legacyId = result;
            notifyCallback();
        }
    }
}
