/*
 * One FAQ entry filled from JSON: an index, a question and its reply, all read-only.
 */
package com.common.ntesfeedback.document;

public class AutoReply {
    private String index;
    private String question;
    private String reply;

    public String getIndex() {
        return index;
    }

    public String getQuestion() {
        return question;
    }

    public String getReply() {
        return reply;
    }
}
