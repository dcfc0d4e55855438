/*
 * Builds an "ask" request carrying the index, the question text and the question flag as text
 * parameters.
 */
package com.common.ntesfeedback.requests;

public class AutoQuestionRequest extends BaseRequest {
    public AutoQuestionRequest(int index, String question, boolean isQuestion) {
        path = "ask";
        params.put("index", String.valueOf(index));
        params.put("question", question);
        params.put("isQuestion", String.valueOf(isQuestion));
    }
}
