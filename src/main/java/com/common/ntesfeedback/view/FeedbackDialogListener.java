/*
 * Receives the rating the dialog submits, and text changes.
 */
package com.common.ntesfeedback.view;

public interface FeedbackDialogListener {
    void sendAutoRequest(int index, String question, boolean isQuestion);

    void onTextChanged(String text);
}
