/*
 * Lets host code reach the main screen's root view, bars and buttons after creation, and learn
 * when the screen is destroyed.
 */
package com.common.ntesfeedback.publicservice;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public interface MainActivityEventListener {
    void onActivityCreated(Activity activity, View root, View titleBar, View bottomBar,
                           Button sendButton, Button pictureButton);

    void onActivityDestroyed(Activity activity);
}
