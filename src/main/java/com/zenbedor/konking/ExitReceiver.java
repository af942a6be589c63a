/*
 * Receives broadcasts and checks whether each one carries the ACTION_EXIT action.
 */
package com.zenbedor.konking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitReceiver extends BroadcastReceiver {
    /**
     * Action string a sender must set on the intent for onReceive to match it.
     */
    public static final String ACTION_EXIT = "action_exit";

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals(ACTION_EXIT)) {
            if (this.getClass().getName().equals(LoginActivity.class.getName())) {
            }
        }
    }
}
