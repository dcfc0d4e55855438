/*
 * Robolectric tests for two custom views: the pull-to-refresh gesture of RefreshableView, driven
 * by synthetic touch events, and the click handling of CheckBoxWithText.
 */
package com.common.ntesfeedback.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.common.ntesfeedback.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * A one-element array, so the anonymous listener can increment it. JUnit creates a new
     * instance per test, so the count starts at 0.
     */
    private final int[] refreshes = {0};

    /** A finger moved down by the given distance, then lifted; the header's position after it. */
    private int pull(RefreshableView view, int distance) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100 + distance, 0));
        // Read while the finger is still down, so the result is the dragged offset, which is
        // negative because the header sits above the content.
        int pulled = view.getScrollY();
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100 + distance, 0));
        // Advancing the looper by 300 ms and calling computeScroll lets the release animation
        // settle before the test reads getScrollY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.computeScroll();
        return pulled;
    }

    @Test
    public void pullIsDampedAndRefreshesOnlyPastTheDistance() {
        RefreshableView view = new RefreshableView(RuntimeEnvironment.getApplication(), Robolectric
                .buildAttributeSet().addAttribute(R.attr.refreshLayout, "" + R.layout.item_message).build());
        view.setRefreshEnabled(true);
        view.setRefreshListener(new OnRefreshListener() {
            public void onRefresh(RefreshableView refreshed) {
                refreshes[0]++;
            }
        });
        // A 100 px drag shows 30 px and a 200 px drag shows 60 px, so the pull is damped to 0.3 of
        // the distance. At 30 px no refresh fires and the view springs back to 0; at 60 px one
        // refresh fires and the view stays at -50.
        assertEquals(-30, pull(view, 100));
        assertEquals(0, refreshes[0]);
        assertEquals(0, view.getScrollY());

        assertEquals(-60, pull(view, 200));
        assertEquals(1, refreshes[0]);
        assertEquals(-50, view.getScrollY());
    }

    @Test
    public void clickTogglesBeforeTheListenerAndIsCheckedFollowsTheBox() {
        CheckBoxWithText option = new CheckBoxWithText(RuntimeEnvironment.getApplication());
        final boolean[] seen = {false};
        option.setOnMyCheckBoxClickListener(new OnCheckBoxClickListener() {
            public void onCheckBoxClick(CheckBoxWithText checkBox) {
                seen[0] = checkBox.isChecked();
            }
        });
        // The click goes to the surrounding row, not the CheckBox itself.
        View row = option.findViewById(R.id.my_checkbox_linearLayout);
        row.performClick();
        assertTrue(seen[0]);
        ((CheckBox) option.findViewById(R.id.my_checkbox)).setChecked(false);
        assertFalse(option.isChecked());
        // The row click toggles the box from its current false back to true, so the listener again
        // sees true.
        row.performClick();
        assertTrue(seen[0]);
    }
}
