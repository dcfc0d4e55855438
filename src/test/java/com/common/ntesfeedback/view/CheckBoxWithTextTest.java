package com.common.ntesfeedback.view;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.common.ntesfeedback.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxWithTextTest {
    @Test
    public void clickTogglesBeforeTheListenerAndIsCheckedFollowsTheBox() {
        CheckBoxWithText option = (CheckBoxWithText) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.dialog_feedback, null).findViewById(R.id.cb_satisfied);
        final boolean[] seen = {false};
        option.setOnMyCheckBoxClickListener(new OnCheckBoxClickListener() {
            public void onCheckBoxClick(CheckBoxWithText checkBox) {
                seen[0] = checkBox.isChecked();
            }
        });
        View row = option.findViewById(R.id.my_checkbox_linearLayout);
        row.performClick();
        assertTrue(seen[0]);
        ((CheckBox) option.findViewById(R.id.my_checkbox)).setChecked(false);
        assertFalse(option.isChecked());
        row.performClick();
        assertTrue(seen[0]);
    }
}
