/*
 * Told which CheckBoxWithText was clicked; FeedbackDialog reads its checked state here.
 */
package com.common.ntesfeedback.view;

public interface OnCheckBoxClickListener {
    void onCheckBoxClick(CheckBoxWithText checkBox);
}
