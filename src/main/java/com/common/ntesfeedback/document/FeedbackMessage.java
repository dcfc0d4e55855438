/*
 * Plain message record read from and written to JSON, with a getter and setter for each field. The
 * send status changes while a send runs, and the bitmap is kept only in memory.
 */
package com.common.ntesfeedback.document;

import android.graphics.Bitmap;

/**
 * One chat message. sendStatus: 0 sending, 1 sent, -1 failed, 2 came from the service.
 * imageUrl is the local path of a sent picture, url a link to open.
 */
public class FeedbackMessage {
    private String msgId;
    private String message;
    /**
     * Kept as text. MessageTimeComparator parses it with the screen's date format to order
     * messages, and SendMessageRequest passes it on unchanged.
     */
    private String createTime;
    private boolean isUser;
    private String imageUrl;
    private String url;
    /**
     * Defaults to 0, the sending state, for new objects and for JSON that lacks the field.
     */
    private int sendStatus;
    private boolean autoResponse;
    /**
     * May be null on messages with no FAQ choices, since no default array is set.
     */
    private AutoReply[] autoResponseQuestions;
    private boolean sendPic;
    /**
     * transient makes Gson skip this field in both directions, so stored or fetched messages
     * always come back with no bitmap.
     */
    private transient Bitmap image;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean getIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isAutoResponse() {
        return autoResponse;
    }

    public void setAutoResponse(boolean autoResponse) {
        this.autoResponse = autoResponse;
    }

    public AutoReply[] getAutoResponseQuestions() {
        return autoResponseQuestions;
    }

    public void setAutoResponseQuestions(AutoReply[] autoResponseQuestions) {
        this.autoResponseQuestions = autoResponseQuestions;
    }

    public boolean isSendPic() {
        return sendPic;
    }

    public void setSendPic(boolean sendPic) {
        this.sendPic = sendPic;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
