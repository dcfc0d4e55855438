package com.common.ntesfeedback.activities;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.view.CheckBoxWithText;
import com.common.ntesfeedback.view.FeedbackDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import plugin.feedback.FeedbackStore;

@RunWith(RobolectricTestRunner.class)
public class FaqAndEvaluationTest {
    private ServiceActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.open().get();
    }

    private String answered() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.isSending;
            }
        });
        return activity.messages.get(activity.messages.size() - 1).getMessage();
    }

    @Test
    public void faqQuestionsShowTheirReplyOrAskTheService() throws Exception {
        ViewGroup questions = (ViewGroup) activity.messageAdapter.getView(activity.messages.indexOf(activity.faqMsg),
                null, activity.messageList).findViewById(R.id.msg_questions);
        questions.getChildAt(0).performClick();
        assertEquals("在设置中点修改密码即可。", activity.messages.get(activity.messages.size() - 1).getMessage());
        questions.getChildAt(1).performClick();
        questions.getChildAt(1).performClick();
        assertEquals("转人工客服", answered());
        Map<String, Object> asked = TestSupport.received().get(0);
        assertEquals("2 true", asked.get("index") + " " + asked.get("isQuestion"));
        assertEquals(1, TestSupport.received().size());
        assertEquals("转人工客服", FeedbackStore.getInstance().loadMessages(null).get(0).getMessage());
    }

    @Test
    public void evaluationDialogSendsTheCheckedOption() throws Exception {
        View evaluate = activity.findViewById(R.id.btn_right);
        evaluate.performClick();
        FeedbackDialog dialog = activity.optionsDialog;
        CheckBoxWithText satisfied = (CheckBoxWithText) dialog.findViewById(R.id.cb_satisfied);
        CheckBoxWithText unsatisfied = (CheckBoxWithText) dialog.findViewById(R.id.cb_unsatisfied);
        dialog.findViewById(R.id.btn_feedback_submit).performClick();
        assertTrue(dialog.isShowing());
        unsatisfied.findViewById(R.id.my_checkbox_linearLayout).performClick();
        satisfied.findViewById(R.id.my_checkbox_linearLayout).performClick();
        evaluate.performClick();
        assertTrue(satisfied.isChecked());
        assertFalse(unsatisfied.isChecked());

        dialog.findViewById(R.id.btn_feedback_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("满意", answered());
        Map<String, Object> asked = TestSupport.received().get(0);
        assertEquals("1 false", asked.get("index") + " " + asked.get("isQuestion"));

        evaluate.performClick();
        assertTrue(dialog.isShowing());
        assertFalse(satisfied.isChecked());
        dialog.findViewById(R.id.btn_feedback_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
