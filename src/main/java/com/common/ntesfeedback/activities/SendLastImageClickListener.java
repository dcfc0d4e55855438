/*
 * Dialog button handler that sends the one picture path captured at construction, whatever button
 * index it gets.
 */
package com.common.ntesfeedback.activities;

import android.content.DialogInterface;

class SendLastImageClickListener implements DialogInterface.OnClickListener {
    private final ServiceActivity activity;
    private final String path;

    SendLastImageClickListener(ServiceActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendPicture(path);
    }
}
