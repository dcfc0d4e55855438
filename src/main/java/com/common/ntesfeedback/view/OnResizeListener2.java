/*
 * Receives a view's new and old width and height.
 */
package com.common.ntesfeedback.view;

public interface OnResizeListener2 {
    void onResize(int w, int h, int oldw, int oldh);
}
