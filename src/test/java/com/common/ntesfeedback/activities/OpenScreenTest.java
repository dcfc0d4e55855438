package com.common.ntesfeedback.activities;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.FeedbackMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plugin.feedback.FeedbackStore;

@RunWith(RobolectricTestRunner.class)
public class OpenScreenTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void opensWithStoredMessagesThenTheServersFaq() throws Exception {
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
        assertEquals("请输入您的意见", activity.inputEdit.getHint().toString());
    }

    @Test
    public void refusesToStartWithoutAProduct() {
        try {
            Robolectric.buildActivity(ServiceActivity.class).create();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("FeedBackService"));
        }
    }
}
