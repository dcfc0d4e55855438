/*
 * Callbacks from the poller: new messages while the screen is in front, otherwise the new unread
 * count.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.List;

public interface ReceiveListener {
    void onMessagesReceived(List<FeedbackMessage> messages);

    void onCountChanged(int count);
}
