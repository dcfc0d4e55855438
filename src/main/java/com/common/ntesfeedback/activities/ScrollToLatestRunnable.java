/*
 * Animates the message list down to its last row; the smooth counterpart of
 * ScrollToBottomRunnable.
 */
package com.common.ntesfeedback.activities;

class ScrollToLatestRunnable implements Runnable {
    private final ServiceActivity activity;

    ScrollToLatestRunnable(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageList.smoothScrollToPosition(activity.messageList.getCount() - 1);
    }
}
