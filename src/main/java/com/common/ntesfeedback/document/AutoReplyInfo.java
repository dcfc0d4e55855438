/*
 * FAQ data filled by Gson. The field initializers give -1 and an empty array when the server
 * leaves those fields out.
 */
package com.common.ntesfeedback.document;

/** The FAQ: ifOnline is 1 when a worker is online, 0 when not, -1 when the server did not say. */
public class AutoReplyInfo {
    private int ifOnline = -1;
    private AutoReply[] autoreply = new AutoReply[0];

    public int getIfOnline() {
        return ifOnline;
    }

    public AutoReply[] getAutoreply() {
        return autoreply;
    }
}
