/*
 * Outcome of a BaseRequest, delivered on the main looper.
 */
package com.common.ntesfeedback.requests;

public interface RequestCallback {
    void onSuccess(String response);

    void onFailure();
}
