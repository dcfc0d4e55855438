/*
 * Requests the "messages" path with only the product parameters.
 */
package com.common.ntesfeedback.requests;

public class FetchMessagesRequest extends BaseRequest {
    public FetchMessagesRequest() {
        path = "messages";
    }
}
