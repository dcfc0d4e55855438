package com.common.ntesfeedback.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.FeedbackMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import plugin.feedback.FeedbackStore;
import stubs.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
    private ServiceActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.open().get();
    }

    private FeedbackMessage send(String text) throws Exception {
        activity.inputEdit.setText(text);
        activity.findViewById(R.id.btn_send).performClick();
        final FeedbackMessage sent = activity.messages.get(activity.messages.size() - 1);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.getSendStatus() != 0;
            }
        });
        return sent;
    }

    private TextView statusLine(FeedbackMessage message) {
        return (TextView) activity.messageAdapter.getView(activity.messages.indexOf(message), null,
                activity.messageList).findViewById(R.id.msg_status);
    }

    @Test
    public void sendsTypedTextInOrder() throws Exception {
        activity.inputEdit.setText("第一条");
        activity.findViewById(R.id.btn_send).performClick();
        FeedbackMessage first = activity.messages.get(activity.messages.size() - 1);
        assertTrue(first.getIsUser());
        assertEquals("发送中", statusLine(first).getText().toString());
        assertEquals("", activity.inputEdit.getText().toString());
        assertEquals(1, FeedbackStore.getInstance().loadMessages(null).size());

        send("第二条");
        assertEquals(1, first.getSendStatus());
        List<Map<String, Object>> received = TestSupport.received();
        assertEquals("第一条", received.get(0).get("message"));
        assertEquals("第二条", received.get(1).get("message"));
    }

    @Test
    public void blankInputSendsNothing() {
        int rows = activity.messages.size();
        for (String blank : new String[]{"", "   "}) {
            activity.inputEdit.setText(blank);
            activity.findViewById(R.id.btn_send).performClick();
            assertEquals("还是说点什么吧", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(rows, activity.messages.size());
    }

    @Test
    public void networkTextAlsoAsksForADnsCheck() throws Exception {
        assertEquals(1, send("网络连不上").getSendStatus());
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.common.ntesfeedback_.intent.action.CHECK_DNS", check.getAction());
        assertEquals("com.common.ntesfeedback", check.getPackage());
    }

    @Test
    public void failedMessageIsResentOnTap() throws Exception {
        TestSupport.stopServer();
        FeedbackMessage failed = send("在吗");
        assertEquals(-1, failed.getSendStatus());
        TextView status = statusLine(failed);
        assertEquals("发送失败，点击重发", status.getText().toString());

        FeedbackServer.start();
        int rows = activity.messages.size();
        status.performClick();
        assertSame(failed, activity.messages.get(rows - 1));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.messages.get(activity.messages.size() - 1).getSendStatus() == 1;
            }
        });
        assertEquals(rows, activity.messages.size());
        assertEquals("在吗", TestSupport.received().get(0).get("message"));
    }
}
