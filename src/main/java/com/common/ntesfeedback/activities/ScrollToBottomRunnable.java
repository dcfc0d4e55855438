/*
 * Jumps the message list straight to its last row without animation, unlike
 * ScrollToLatestRunnable.
 */
package com.common.ntesfeedback.activities;

class ScrollToBottomRunnable implements Runnable {
    private final ServiceActivity activity;

    ScrollToBottomRunnable(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageList.setSelection(activity.messageList.getCount() - 1);
    }
}
