/*
 * Receiver that finishes the screen when the app-specific theme-change broadcast arrives. register
 * and unregister must be paired on the same activity, because Android's unregisterReceiver throws
 * for a receiver that is not registered.
 */
package com.common.ntesfeedback.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class ThemeHelper extends BroadcastReceiver {
    private final ServiceActivity activity;

    ThemeHelper(ServiceActivity activity) {
        this.activity = activity;
    }

    void register() {
        activity.registerReceiver(this, new IntentFilter(
                activity.getPackageName() + "_.intent.action.CHANGE_THEME"));
    }

    void unregister() {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
