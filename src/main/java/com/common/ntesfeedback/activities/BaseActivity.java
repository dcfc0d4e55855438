/*
 * Base screen that keeps the custom-theme flag across recreation and fills in the title bar.
 * refreshTitleBar must run after a layout holding title_bar and title_text is set; otherwise
 * findViewById returns null.
 */
package com.common.ntesfeedback.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.ntesfeedback.R;

class BaseActivity extends Activity {
    protected boolean isCustomTheme;
    protected View titleBar;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("customTheme", isCustomTheme);
    }

    protected Button getRightButton() {
        return findViewById(R.id.btn_right);
    }

    protected void refreshTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        ((TextView) findViewById(R.id.title_text)).setText(getTitle());
    }
}
