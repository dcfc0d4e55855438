/*
 * Ends a refresh: clears the flag, then calls loadMessages with the first shown message, or with
 * null when none are shown.
 */
package com.common.ntesfeedback.activities;

class RefreshRunnable implements Runnable {
    private final ServiceActivity activity;

    RefreshRunnable(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isRefreshing = false;
        activity.loadMessages(activity.messages.isEmpty() ? null : activity.messages.get(0));
    }
}
