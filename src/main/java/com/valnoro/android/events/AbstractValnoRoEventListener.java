/*
 * Base receiver that filters intents down to ValnoRo events and hands each event's code and extras
 * to a subclass.
 */
package com.valnoro.android.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

    public abstract class AbstractValnoRoEventListener extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // Ignores intents that are not ValnoRo events.
            if (intent == null ||
                    !ValnoRoEventManager.VALNORO_EVENT_ACTION.equals(intent.getAction())) {
                return;
            }

            // A missing code reads as 0, and only positive codes are forwarded, so 0 or negative
            // codes are never delivered.
            final int eventCode = intent.getIntExtra(ValnoRoEventManager.VALNORO_EVENT_CODE, 0);
            if (eventCode > 0) {
                onValnoRoEventOccurred(eventCode, intent.getExtras());
            }
        }

        public abstract void onValnoRoEventOccurred(int eventCode, Bundle extras);
    }
