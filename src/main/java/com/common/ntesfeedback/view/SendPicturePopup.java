/*
 * Popup, full width and as tall as its content, offering photo, album or cancel. Both photo and
 * album open PickPictureActivity. Only the photo button adds the camera action, which
 * PickPictureActivity checks to choose the camera over the album. Every click closes the popup.
 */
package com.common.ntesfeedback.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.activities.ServiceActivity;
import com.common.ntesfeedback.sendpicture.PickPictureActivity;

public class SendPicturePopup extends PopupWindow implements View.OnClickListener {
    private final Activity activity;

    public SendPicturePopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_send_picture, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        getContentView().findViewById(R.id.btn_take_photo).setOnClickListener(this);
        getContentView().findViewById(R.id.btn_pick_album).setOnClickListener(this);
        getContentView().findViewById(R.id.btn_popup_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click other than cancel starts the picker, so the album is used whenever no action
        // is set.
        if (view.getId() != R.id.btn_popup_cancel) {
            Intent intent = new Intent(activity, PickPictureActivity.class);
            if (view.getId() == R.id.btn_take_photo) {
                intent.setAction(ServiceActivity.sendCameraPicAction);
            }
            activity.startActivity(intent);
        }
        dismiss();
    }
}
