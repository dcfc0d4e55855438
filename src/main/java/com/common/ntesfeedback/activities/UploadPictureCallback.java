/*
 * Handles picture upload results exactly like a text send: status 1 or -1, then saved and redrawn.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

class UploadPictureCallback extends SendMessageCallback {
    UploadPictureCallback(ServiceActivity activity, FeedbackMessage message) {
        super(activity, message);
    }
}
