/*
 * Click handler that closes the given popup window, whatever view was clicked.
 */
package com.common.ntesfeedback.activities;

import android.view.View;
import android.widget.PopupWindow;

class ImagePopupClickListener implements View.OnClickListener {
    private final PopupWindow popup;

    ImagePopupClickListener(ServiceActivity activity, PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
