/*
 * Callbacks that a chat screen supplies to MessageAdapter: plain row taps, resending a failed
 * message, answering or asking an auto-reply question, and scrolling to the newest row.
 */
package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.FeedbackMessage;

public interface MessageListener {
    void onHandleItemClick(View view);

    void retrySend(FeedbackMessage message);

    void sendAutoReply(int index);

    void sendAutoRequest(int index, String question, boolean isQuestion);

    void scrollToLatest();
}
