/*
 * Robolectric tests for the chat screen's life cycle and state. They cover what it loads when
 * opened, service messages arriving in front and behind, paging older messages by pulling, the
 * worker's online state and schedule, the keyboard resize, and the hooks a host app plugs in. Each
 * test resets shared state through TestSupport, and tests that move the default time zone rely on
 * tearDown to restore it. The stub FeedbackServer supplies the FAQ and queued replies, and time on
 * the main looper is advanced by hand so timed work and scroll animations run.
 */
package com.common.ntesfeedback.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.json.JsonSerializer;
import com.common.ntesfeedback.publicservice.CustomThemeListener;
import com.common.ntesfeedback.publicservice.MainActivityEventListener;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;
import com.common.ntesfeedback.view.RefreshableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import plugin.feedback.FeedbackStore;
import plugin.feedback.SettingsStore;
import stubs.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {
    /**
     * Saved when the test object is built, so tearDown can undo sleepingAt's changes to the
     * JVM-wide default zone before later tests run.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }


    @Test
    public void opensWithStoredMessagesThenTheServersFaq() throws Exception {
        // One stored message: the screen should list it first and then append the FAQ row from the
        // server, two rows in all.
        FeedbackMessage stored = new FeedbackMessage();
        stored.setMsgId("old");
        stored.setMessage("你好");
        stored.setCreateTime("2026-01-01 10:00:00");
        FeedbackStore.getInstance().saveMessage(stored);
        ServiceActivity activity = TestSupport.open().get();
        assertEquals("客服MM", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("你好", activity.messages.get(0).getMessage());
        assertEquals("转人工客服", activity.faqMsg.getAutoResponseQuestions()[1].getQuestion());
        assertEquals(2, activity.messages.size());
        // This default hint belongs to the online worker state.
        assertEquals("请输入您的意见", activity.inputEdit.getHint().toString());
    }

    @Test
    public void refusesToStartWithoutAProduct() {
        try {
            // After the reset no product is set, so create throws before the screen appears.
            Robolectric.buildActivity(ServiceActivity.class).create();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("FeedBackService"));
        }
    }

    // Receiving, older messages, the worker's state, the keyboard

    /** Lets that much time pass on the main looper, then a frame of the refresh view. */
    private static void frames(RefreshableView view, int millis) {
        // idleFor moves the looper clock forward and runs every task that falls due; computeScroll
        // then steps the refresh view's scroll animation once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.computeScroll();
    }

    @Test
    public void serviceMessagesArriveInFrontAndAreCountedBehind() throws Exception {
        ActivityController<ServiceActivity> controller = TestSupport.open();
        final ServiceActivity activity = controller.get();
        String user = FeedbackServiceImpl.getInstance().getProductId();
        // Queues a reply from "test" to this product id on the stub, then lets 5000 ms of looper
        // time pass before waiting for the reply to show as the second row.
        FeedbackServer.reply("test", user, "请看帮助", "http://localhost/help");
        frames(activity.refreshView, 5000);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.messages.size() == 2;
            }
        });
        // The reply keeps its URL, and it is stored too, so it comes first in the newest-first
        // load.
        assertEquals("http://localhost/help", activity.messages.get(1).getUrl());
        assertEquals("请看帮助", FeedbackStore.getInstance().loadMessages(null).get(0).getMessage());

        // While paused, the screen must not receive messages; the replacement listener fails on
        // any delivery and records count changes instead.
        controller.pause();
        final int[] count = {0};
        ConnectionManager.getInstance().setReceiveListener(new ReceiveListener() {
            public void onMessagesReceived(List<FeedbackMessage> messages) {
                fail("the screen is behind");
            }

            public void onCountChanged(int newCount) {
                count[0] = newCount;
            }
        });
        FeedbackServer.reply("test", user, "还在吗", null);
        frames(activity.refreshView, 5000);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count[0] == 1;
            }
        });
        // The count is also persisted under newMsg.
        assertEquals(1, SettingsStore.getInstance().getInt("newMsg"));
        TestSupport.stopServer();
        // With the server stopped, a new screen still shows the reply from the store and resets
        // the newMsg count to 0.
        ServiceActivity again = Robolectric.buildActivity(ServiceActivity.class, controller.getIntent()).setup().get();
        assertEquals("还在吗", again.messages.get(1).getMessage());
        assertEquals(0, SettingsStore.getInstance().getInt("newMsg"));
    }

    private static void storeMessages() {
        // Stores 25 messages, m10 to m34, at minutes 10 to 34; two-digit minutes keep string order
        // equal to time order for FeedbackStore's paging.
        for (int i = 10; i < 35; i++) {
            FeedbackMessage message = new FeedbackMessage();
            message.setMsgId("m" + i);
            message.setMessage("第" + i + "条");
            message.setCreateTime("2026-01-01 10:" + i + ":00");
            FeedbackStore.getInstance().saveMessage(message);
        }
    }

    @Test
    public void pullShowsOlderMessages() throws Exception {
        storeMessages();
        ServiceActivity activity = TestSupport.open().get();
        // Opening loads the 20 newest stored rows, minutes 15 to 34, plus the FAQ row, for 21 in
        // all.
        assertEquals(21, activity.messages.size());
        assertEquals("第15条", activity.messages.get(0).getMessage());
        // A second startRefresh 50 ms into the first must not start another load. After 350 ms the
        // view has scrolled back, but nothing new is shown yet.
        activity.refreshView.startRefresh();
        frames(activity.refreshView, 50);
        activity.refreshView.startRefresh();
        frames(activity.refreshView, 300);
        assertEquals(0, activity.refreshView.getScrollY());
        assertEquals(21, activity.messages.size());
        // 200 ms later the five older rows, minutes 10 to 14, are prepended in time order, giving
        // 26 rather than 31, and the scroll is back at 0.
        frames(activity.refreshView, 200);
        for (int i = 0; i < 25; i++) {
            assertEquals("第" + (10 + i) + "条", activity.messages.get(i).getMessage());
        }
        assertEquals(26, activity.messages.size());
        assertEquals(0, activity.refreshView.getScrollY());
    }

    private static AutoReplyInfo online(int ifOnline) {
        // Builds an AutoReplyInfo holding only the ifOnline value, through the same JSON
        // deserializer a server answer would use.
        return JsonSerializer.getInstance().deserialize("{\"ifOnline\":" + ifOnline + "}", AutoReplyInfo.class);
    }

    private static String workerState(ServiceActivity activity) {
        // Joins the hint, the worker description and the status icon's resource id with spaces so
        // one comparison checks all three.
        return activity.inputEdit.getHint() + " " + activity.workerDescText.getText() + " "
                + shadowOf(activity.workerStatusImage.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void workerStateFollowsTheServer() throws Exception {
        ServiceActivity activity = TestSupport.open().get();
        // A fresh screen shows the working state.
        assertEquals("请输入您的意见 " + activity.getString(R.string.worker_working_desc) + " "
                + R.drawable.icon_worker_working, workerState(activity));
        // ifOnline 0 switches the hint, description and icon to the sleeping state and paints the
        // feedback panel yellow.
        activity.faqInfo = online(0);
        activity.updateWorkerStatus();
        assertEquals("客服下班啦,留言我们会尽快回复您 " + activity.getString(R.string.worker_sleepping_desc) + " "
                + R.drawable.icon_worker_sleepping, workerState(activity));
        assertEquals(activity.getResources().getColor(R.color.mm_feed_back_yellow),
                ((ColorDrawable) activity.feedbackPanel.getBackground()).getColor());

        activity.feedbackPanel.setVisibility(View.GONE);
        // Tapping the input shows the panel, and once the worker is online again an idle scroll
        // hides it.
        activity.inputEdit.performClick();
        assertEquals(View.VISIBLE, activity.feedbackPanel.getVisibility());
        activity.faqInfo = online(1);
        activity.onScrollStateChanged(activity.messageList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, activity.feedbackPanel.getVisibility());
    }

    @Test
    public void resizeScrollsToTheLastRow() throws Exception {
        storeMessages();
        ServiceActivity activity = TestSupport.open().get();
        // With the list scrolled to the top, shrinking the root by 200 px, as a keyboard would,
        // must bring the last row back into view.
        activity.messageList.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(R.id.layout_root);
        root.layout(0, 0, root.getWidth(), root.getHeight() - 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.messageList.getCount() - 1, activity.messageList.getLastVisiblePosition());
    }

    /** Moves the default time zone so that it is now that weekday and time there. */
    private static boolean sleepingAt(ServiceActivity activity, int day, int hour, int minute) {
        // The gap between the wanted UTC clock reading and now becomes the default zone's raw
        // offset. Example: if now is Monday 10:00:05 UTC and the target is Wednesday 12:00:20, the
        // gap is two days, two hours and 15 s, so the default zone reads Wednesday 12:00:20.
        // Second 20 keeps the moment clear of a minute boundary, and a gap under a week fits in
        // the int.
        long now = System.currentTimeMillis();
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        local.setTimeInMillis(now);
        local.set(Calendar.DAY_OF_WEEK, day);
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        local.set(Calendar.SECOND, 20);
        TimeZone.setDefault(new SimpleTimeZone((int) (local.getTimeInMillis() - now), "test"));
        return activity.isWorkerSleeping();
    }

    @Test
    public void isWorkerSleepingTakesTheServerStateThenTheSchedule() {
        // get() without create runs no lifecycle, so isWorkerSleeping can be called with no
        // product or server.
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).get();
        // A server state of 1 or 0 wins over the clock: online on a Sunday, sleeping at Wednesday
        // noon.
        activity.faqInfo = online(1);
        assertFalse(sleepingAt(activity, Calendar.SUNDAY, 12, 0));
        activity.faqInfo = online(0);
        assertTrue(sleepingAt(activity, Calendar.WEDNESDAY, 12, 0));
        // With -1 the schedule decides: weekends are sleeping, weekdays wake at 08:30 and are
        // still awake at 23:59, but 00:10 is sleeping.
        activity.faqInfo = online(-1);
        assertTrue(sleepingAt(activity, Calendar.SATURDAY, 12, 0));
        assertTrue(sleepingAt(activity, Calendar.SUNDAY, 12, 0));
        assertTrue(sleepingAt(activity, Calendar.WEDNESDAY, 8, 29));
        assertFalse(sleepingAt(activity, Calendar.WEDNESDAY, 8, 30));
        assertFalse(sleepingAt(activity, Calendar.WEDNESDAY, 23, 59));
        assertTrue(sleepingAt(activity, Calendar.WEDNESDAY, 0, 10));
    }

    // What a host app plugs in

    private final Drawable background = new ColorDrawable(0xff00ff00);

    private void customTheme() {
        // Both bars get the same drawable object, so the test can check identity.
        FeedbackServiceImpl.getInstance().setCustomThemeListener(new CustomThemeListener() {
            public Drawable getTitleBarBackground() {
                return background;
            }

            public Drawable getBottomBarBackground() {
                return background;
            }
        });
    }

    @Test
    public void customThemePaintsTheBars() throws Exception {
        customTheme();
        ServiceActivity activity = TestSupport.open().get();
        assertSame(background, activity.findViewById(R.id.title_bar).getBackground());
        // The bottom bar is the send button's parent.
        assertSame(background, ((View) activity.findViewById(R.id.btn_send).getParent()).getBackground());
    }

    @Test
    public void eventListenerSeesCreateAndDestroy() throws Exception {
        final List<Object> seen = new ArrayList<Object>();
        // The destroy callback throws, and the test shows the screen still finishes destroying.
        FeedbackServiceImpl.getInstance().setMainActivityEventListener(new MainActivityEventListener() {
            public void onActivityCreated(Activity activity, View root, View titleBar, View bottomBar,
                                          Button sendButton, Button pictureButton) {
                seen.addAll(Arrays.asList(activity, root, titleBar, bottomBar, sendButton, pictureButton));
            }

            public void onActivityDestroyed(Activity activity) {
                seen.add(activity);
                throw new IllegalStateException("host failure");
            }
        });
        ActivityController<ServiceActivity> controller = TestSupport.open();
        ServiceActivity activity = controller.get();
        View send = activity.findViewById(R.id.btn_send);
        // Create hands over, in this order, the activity, root layout, title bar, bottom bar, send
        // button and picture button.
        assertEquals(Arrays.asList(activity, activity.findViewById(R.id.layout_root), activity.titleBar,
                send.getParent(), send, activity.findViewById(R.id.send_picture_tv)), seen);
        controller.pause().stop().destroy();
        assertSame(activity, seen.get(6));
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void screenRestoredWithCustomThemeFinishesAtOnce() throws Exception {
        customTheme();
        ActivityController<ServiceActivity> controller = TestSupport.open();
        Bundle saved = new Bundle();
        // Recreating from saved state while a custom theme is set makes the screen finish at once.
        controller.saveInstanceState(saved);
        ActivityController<ServiceActivity> restored =
                Robolectric.buildActivity(ServiceActivity.class, controller.getIntent()).create(saved);
        assertTrue(restored.get().isFinishing());
        restored.destroy();
    }

    @Test
    public void changeThemeBroadcastClosesTheScreen() throws Exception {
        ActivityController<ServiceActivity> controller = TestSupport.open();
        // A CHANGE_THEME broadcast finishes the open screen, and after destroy no receiver for it
        // remains registered.
        Intent change = new Intent("com.common.ntesfeedback_.intent.action.CHANGE_THEME");
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).isEmpty());
    }
}
