/*
 * Builds a "send" request from a message's id, text and creation time; a null field is sent as
 * "null".
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.FeedbackMessage;

public class SendMessageRequest extends BaseRequest {
    public SendMessageRequest(FeedbackMessage message) {
        path = "send";
        params.put("msgId", message.getMsgId());
        params.put("message", message.getMessage());
        params.put("createTime", message.getCreateTime());
    }
}
