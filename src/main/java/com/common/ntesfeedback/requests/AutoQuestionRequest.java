package com.common.ntesfeedback.requests;

/**
 * A FAQ question without a reply, or an evaluation; the server answers with the recorded message.
 */
public class AutoQuestionRequest extends BaseRequest {
    public AutoQuestionRequest(int index, String question, boolean isQuestion) {
        path = "ask";
        params.put("index", String.valueOf(index));
        params.put("question", question);
        params.put("isQuestion", String.valueOf(isQuestion));
    }
}
