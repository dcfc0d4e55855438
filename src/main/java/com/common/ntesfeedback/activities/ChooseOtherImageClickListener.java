/*
 * Dialog button handler that opens the screen's picture popup so the user can choose another
 * image, whatever button index it gets.
 */
package com.common.ntesfeedback.activities;

import android.content.DialogInterface;

class ChooseOtherImageClickListener implements DialogInterface.OnClickListener {
    private final ServiceActivity activity;

    ChooseOtherImageClickListener(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showPicturePopup();
    }
}
