/*
 * Handles the server's answer to an automatic question. On success it clears the sending flag,
 * turns the JSON answer into one message, stores it, appends it to the screen's list and scrolls
 * down. On failure it only clears the flag.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.json.JsonSerializer;
import com.common.ntesfeedback.requests.RequestCallback;

import plugin.feedback.FeedbackStore;

class AutoRequestCallback implements RequestCallback {
    private final ServiceActivity activity;

    AutoRequestCallback(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        activity.isSending = false;
        FeedbackMessage message = JsonSerializer.getInstance().deserialize(response,
                FeedbackMessage.class);
        FeedbackStore.getInstance().saveMessage(message);
        activity.messages.add(message);
        // The adapter is told after the add, so the redraw includes the new row.
        activity.messageAdapter.notifyDataSetChanged();
        activity.scrollToLatest();
    }

    @Override
    public void onFailure() {
        activity.isSending = false;
    }
}
