/*
 * Process-wide helper that reads the product name and id from FeedbackServiceImpl and holds one
 * FAQ object.
 */
package com.common.ntesfeedback.activities;

import android.content.Context;

import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;

class ServiceHelper {
    private static ServiceHelper instance;
    /**
     * Starts as an empty AutoReplyInfo (online -1, no replies). It is final, so every caller
     * shares this one instance.
     */
    private final AutoReplyInfo faqInfo = new AutoReplyInfo();

    static synchronized ServiceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceHelper();
        }
        return instance;
    }

    String getProduct() {
        return FeedbackServiceImpl.getInstance().getProduct();
    }

    String getProductId() {
        return FeedbackServiceImpl.getInstance().getProductId();
    }

    AutoReplyInfo getFaqInfo() {
        return faqInfo;
    }
}
