/*
 * Orders messages by createTime, parsed with the screen's date format, oldest first.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.text.ParseException;
import java.util.Comparator;

class MessageTimeComparator implements Comparator<FeedbackMessage> {
    private final ServiceActivity activity;

    MessageTimeComparator(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(FeedbackMessage a, FeedbackMessage b) {
        try {
            return activity.dateFormat.parse(a.getCreateTime())
                    .compareTo(activity.dateFormat.parse(b.getCreateTime()));
        } catch (ParseException e) {
            return 0;
        }
    }
}
