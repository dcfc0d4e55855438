/*
 * Told when Bimp.previewList holds new paths to send.
 */
package com.common.ntesfeedback.sendpicture;

public interface PictureSendListener {
    void sendPreviewPictures();
}
