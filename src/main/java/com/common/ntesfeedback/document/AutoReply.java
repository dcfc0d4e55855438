package com.common.ntesfeedback.document;

/**
 * One FAQ entry: a question and its reply; an empty reply means the question goes to the server.
 */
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
