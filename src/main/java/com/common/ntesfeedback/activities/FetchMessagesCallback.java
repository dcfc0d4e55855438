/*
 * Handles a full message fetch for the screen: it saves the FAQ text and every returned message,
 * then reloads the screen's list from storage. saveMessages is also used by the poller.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.json.JsonSerializer;
import com.common.ntesfeedback.requests.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import plugin.feedback.FeedbackStore;
import plugin.feedback.SettingsStore;

class FetchMessagesCallback implements RequestCallback {
    private final ServiceActivity activity;
    private final boolean recheckMessageId;

    FetchMessagesCallback(ServiceActivity activity, boolean recheckMessageId) {
        this.activity = activity;
        this.recheckMessageId = recheckMessageId;
    }

    /** Stores the service's messages of a fetch answer and returns them. */
    static List<FeedbackMessage> saveMessages(JSONObject answer) throws JSONException {
        List<FeedbackMessage> fetched = new ArrayList<FeedbackMessage>();
        JSONArray array = answer.optJSONArray("messages");
        // The null check sits in the loop condition, so an answer with no messages array gives an
        // empty list. An element that is not an object throws JSONException and ends the loop, and
        // the messages before it stay saved.
        for (int i = 0; array != null && i < array.length(); i++) {
            FeedbackMessage message = JsonSerializer.getInstance().deserialize(
                    array.getJSONObject(i).toString(), FeedbackMessage.class);
            FeedbackStore.getInstance().saveMessage(message);
            fetched.add(message);
        }
        return fetched;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            JSONObject faq = answer.optJSONObject("faq");
            if (faq != null) {
                SettingsStore.getInstance().putString("FAQ", faq.toString());
            }
            saveMessages(answer);
        } catch (JSONException e) {
            // a broken answer leaves the stored messages as they are
        }
        // These screen steps run even when parsing failed, so a broken answer still refreshes the
        // screen from what is already stored.
        if (recheckMessageId) {
            activity.loadLocalFaq();
        }
        activity.updateWorkerStatus();
        activity.messages.clear();
        activity.loadMessages(null);
        activity.scrollToBottom();
    }

    @Override
    public void onFailure() {
        // A failed request only updates the worker status; the list stays as it is.
        activity.updateWorkerStatus();
    }
}
