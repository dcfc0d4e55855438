/*
 * Builds an "upload" request that posts the file's bytes as the body, with the message id and time
 * in the query.
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.io.File;

public class UploadPictureRequest extends BaseRequest {
    public UploadPictureRequest(FeedbackMessage message, File file) {
        path = "upload";
        params.put("msgId", message.getMsgId());
        params.put("createTime", message.getCreateTime());
        body = file;
    }
}
