package com.common.ntesfeedback.requests;

/**
 * Asks for the FAQ and the service's messages not yet delivered.
 */
public class FetchMessagesRequest extends BaseRequest {
    public FetchMessagesRequest() {
        path = "messages";
    }
}
