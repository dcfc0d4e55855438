/*
 * Records the outcome of sending a message: status 1 on success and -1 on failure, then saves the
 * message and redraws the list.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.requests.RequestCallback;

import plugin.feedback.FeedbackStore;

class SendMessageCallback implements RequestCallback {
    private final ServiceActivity activity;
    private final FeedbackMessage message;

    SendMessageCallback(ServiceActivity activity, FeedbackMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onSuccess(String response) {
        finish(1);
    }

    @Override
    public void onFailure() {
        finish(-1);
    }

    /**
     * The answer text is never read; only whether the call succeeded decides the stored status.
     */
    private void finish(int status) {
        message.setSendStatus(status);
        FeedbackStore.getInstance().saveMessage(message);
        activity.messageAdapter.notifyDataSetChanged();
    }
}
