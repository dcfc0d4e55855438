/*
 * Satisfaction dialog with two mutually exclusive check boxes. Submit sends index 1 with the
 * satisfied text, or 0 with the unsatisfied text, through the listener as a non-question, then
 * closes. Cancel just closes, and reset clears both boxes so the dialog can be reused.
 */
package com.common.ntesfeedback.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.common.ntesfeedback.R;

public class FeedbackDialog extends Dialog implements View.OnClickListener, OnCheckBoxClickListener {
    private final FeedbackDialogListener listener;
    private final CheckBoxWithText satisfied;
    private final CheckBoxWithText unsatisfied;

    public FeedbackDialog(Context context, FeedbackDialogListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_feedback);
        satisfied = findViewById(R.id.cb_satisfied);
        unsatisfied = findViewById(R.id.cb_unsatisfied);
        satisfied.setOnMyCheckBoxClickListener(this);
        unsatisfied.setOnMyCheckBoxClickListener(this);
        findViewById(R.id.btn_feedback_cancel).setOnClickListener(this);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onCheckBoxClick(CheckBoxWithText checkBox) {
        // Only a box that has just become checked clears the other, so clicks may leave both
        // unchecked but never both checked.
        if (checkBox.isChecked()) {
            (checkBox == satisfied ? unsatisfied : satisfied).setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_feedback_submit) {
            if (satisfied.isChecked()) {
                listener.sendAutoRequest(1, getContext().getString(R.string.feedback_satisfied), false);
            } else if (unsatisfied.isChecked()) {
                listener.sendAutoRequest(0, getContext().getString(R.string.feedback_unsatisfied), false);
            } else {
                // With neither box checked, submit returns before dismiss and the dialog stays
                // open.
                return;
            }
        }
        dismiss();
    }

    public void reset() {
        satisfied.setChecked(false);
        unsatisfied.setChecked(false);
    }
}
