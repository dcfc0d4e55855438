/*
 * Robolectric tests that drive the chat screen the way a user does: sending text, retrying
 * failures, tapping FAQ questions, using the evaluation dialog, sending pictures, and opening
 * pictures and links. Each test starts from TestSupport.reset and a freshly opened
 * ServiceActivity, with the stub FeedbackServer answering requests. Stopping the stub makes a send
 * fail with status -1, and starting it again lets a retry succeed. Results are read back from the
 * activity's messages list, the row views bound by MessageAdapter, FeedbackStore, and what the
 * stub recorded in TestSupport.received().
 */
package com.common.ntesfeedback.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.sendpicture.Bimp;
import com.common.ntesfeedback.sendpicture.PickPictureActivity;
import com.common.ntesfeedback.view.CheckBoxWithText;
import com.common.ntesfeedback.view.FeedbackDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import plugin.feedback.FeedbackStore;
import stubs.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private ServiceActivity activity;
    private String path;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.open().get();
        // A small 40×30 JPEG in the cache directory is the picture every picture test sends; its
        // file length is later compared with the bytes the stub received.
        path = new File(activity.getCacheDir(), "newest.jpg").getPath();
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    // Text messages

    private FeedbackMessage type(String text) {
        // Sends through the real send button and returns the list's last row, which is the new
        // message only when the text was accepted.
        activity.inputEdit.setText(text);
        activity.findViewById(R.id.btn_send).performClick();
        return activity.messages.get(activity.messages.size() - 1);
    }

    private String status(FeedbackMessage message) {
        // Reads the status line of the row bound to that message.
        return ((TextView) TestSupport.row(activity, message, R.id.msg_status)).getText().toString();
    }

    @Test
    public void sendsTypedTextInOrder() throws Exception {
        FeedbackMessage first = type("第一条");
        assertTrue(first.getIsUser());
        // Right after the click the message is still sending, but the input box is already cleared
        // and the row is already stored.
        assertEquals("发送中", status(first));
        assertEquals("", activity.inputEdit.getText().toString());
        assertEquals(1, FeedbackStore.getInstance().loadMessages(null).size());
        // Once the send completes, the message reaches status 1.
        assertEquals(1, TestSupport.sent(activity).getSendStatus());
        type("第二条");
        assertEquals(1, TestSupport.sent(activity).getSendStatus());
        // The stub received both texts in the order they were typed.
        assertEquals("第一条", TestSupport.received().get(0).get("message"));
        assertEquals("第二条", TestSupport.received().get(1).get("message"));
    }

    @Test
    public void blankInputSendsNothing() {
        int rows = activity.messages.size();
        // The empty string and a whitespace-only string are both refused with the same toast.
        for (String blank : new String[]{"", "   "}) {
            type(blank);
            assertEquals("还是说点什么吧", ShadowToast.getTextOfLatestToast());
        }
        // No row was added for either attempt.
        assertEquals(rows, activity.messages.size());
    }

    @Test
    public void networkTextAlsoAsksForADnsCheck() throws Exception {
        // This text also sends a CHECK_DNS broadcast aimed at the library's own package, besides
        // going through as a normal message.
        type("网络连不上");
        assertEquals(1, TestSupport.sent(activity).getSendStatus());
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.common.ntesfeedback_.intent.action.CHECK_DNS", check.getAction());
        assertEquals("com.common.ntesfeedback", check.getPackage());
    }

    @Test
    public void failedMessageIsResentOnTap() throws Exception {
        // With the server down the send fails, and the row's status line switches to the failed
        // label, the only status that is tappable.
        TestSupport.stopServer();
        FeedbackMessage failed = type("在吗");
        assertEquals(-1, TestSupport.sent(activity).getSendStatus());
        assertEquals("发送失败，点击重发", status(failed));
        FeedbackServer.start();
        int rows = activity.messages.size();
        // Tapping the failed status resends the same object without adding a row.
        TestSupport.row(activity, failed, R.id.msg_status).performClick();
        assertEquals(rows, activity.messages.size());
        assertSame(failed, TestSupport.sent(activity));
        assertEquals(1, failed.getSendStatus());
        assertEquals("在吗", TestSupport.received().get(0).get("message"));
    }

    // FAQ answers and the evaluation dialog

    private String answered() throws Exception {
        // Waits until the activity clears isSending, then returns the last row's text, which is
        // the answer to the latest request.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.isSending;
            }
        });
        return activity.messages.get(activity.messages.size() - 1).getMessage();
    }

    @Test
    public void faqQuestionsShowTheirReplyOrAskTheService() throws Exception {
        // These are the FAQ row's question lines: child 0 has a local reply and child 1 does not.
        ViewGroup questions = (ViewGroup) TestSupport.row(activity, activity.faqMsg, R.id.msg_questions);
        // Tapping a question that has a reply appends the reply at once, without any request to
        // the server.
        questions.getChildAt(0).performClick();
        assertEquals("在设置中点修改密码即可。", activity.messages.get(activity.messages.size() - 1).getMessage());
        questions.getChildAt(1).performClick();
        // A second tap on the same question adds nothing: only one request reaches the stub.
        questions.getChildAt(1).performClick();
        assertEquals("转人工客服", answered());
        Map<String, Object> asked = TestSupport.received().get(0);
        // The values index 2 and isQuestion true come from MessageAdapter's sendAutoRequest branch
        // for the second line.
        assertEquals("2 true", asked.get("index") + " " + asked.get("isQuestion"));
        assertEquals(1, TestSupport.received().size());
        // loadMessages returns newest first, so row 0 is the stored answer.
        assertEquals("转人工客服", FeedbackStore.getInstance().loadMessages(null).get(0).getMessage());
    }

    @Test
    public void evaluationDialogSendsTheCheckedOption() throws Exception {
        View evaluate = activity.findViewById(R.id.btn_right);
        // The evaluate button opens optionsDialog; submitting with nothing checked leaves the
        // dialog open.
        evaluate.performClick();
        FeedbackDialog dialog = activity.optionsDialog;
        CheckBoxWithText satisfied = dialog.findViewById(R.id.cb_satisfied);
        CheckBoxWithText unsatisfied = dialog.findViewById(R.id.cb_unsatisfied);
        dialog.findViewById(R.id.btn_feedback_submit).performClick();
        assertTrue(dialog.isShowing());
        // Checking satisfied after unsatisfied unchecks unsatisfied, so the two options exclude
        // each other, and pressing evaluate again while the dialog shows keeps the choice.
        unsatisfied.findViewById(R.id.my_checkbox_linearLayout).performClick();
        satisfied.findViewById(R.id.my_checkbox_linearLayout).performClick();
        evaluate.performClick();
        assertTrue(satisfied.isChecked());
        assertFalse(unsatisfied.isChecked());

        // Submitting closes the dialog and sends option 1 as a non-question request, which the
        // stub then answers.
        dialog.findViewById(R.id.btn_feedback_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("满意", answered());
        Map<String, Object> asked = TestSupport.received().get(0);
        assertEquals("1 false", asked.get("index") + " " + asked.get("isQuestion"));

        // Reopened after a submit, the dialog starts with nothing checked, and cancel closes it.
        evaluate.performClick();
        assertTrue(dialog.isShowing());
        assertFalse(satisfied.isChecked());
        dialog.findViewById(R.id.btn_feedback_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    // Pictures and links
    /** The view with that id in a shown window, or null. */
    private static View shown(int id) {
        // Walks every window root Robolectric tracks, popups included, and returns the match from
        // the first shown root; a dismissed popup gives null.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(id) != null && root.isShown()) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    /** 图片, a button of the popup, then the result for PickPictureActivity's request. */
    private void pick(int button, String action, int result, Intent data) {
        // Opens the picture popup, taps the album or camera button, then builds
        // PickPictureActivity from the intent the chat screen started.
        activity.findViewById(R.id.send_picture_tv).performClick();
        shown(button).performClick();
        PickPictureActivity pick = Robolectric.buildActivity(PickPictureActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();
        // PickPictureActivity in turn asks the system for a picture. The test checks that
        // request's action, feeds back the given result, and expects the picker to finish.
        Intent request = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(pick).receiveResult(request, result, data);
        assertTrue(pick.isFinishing());
    }

    @Test
    public void newestImageIsOfferedOnceThenPickedOrTaken() throws Exception {
        // Any query to the media authority returns one row holding the test JPEG's path, so the
        // newest-image lookup finds that file.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor newest = new MatrixCursor(projection);
                newest.addRow(new Object[]{path});
                return newest;
            }

            public boolean onCreate() {
                return true;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // The first picture tap offers that newest image in an alert, and confirming sends it with
        // as many bytes as the file holds.
        activity.findViewById(R.id.send_picture_tv).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是要发送这张图片么？", shadowOf(offer).getTitle());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.messages.get(activity.messages.size() - 1).getImage());
        assertEquals(1, TestSupport.sent(activity).getSendStatus());
        assertEquals(new File(path).length(), TestSupport.received().get(0).get("bytes"));

        // Later taps go straight to the album and camera popup, because the newest image is
        // offered only once; that is why pick taps a popup button directly.
        pick(R.id.btn_pick_album, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        assertEquals(1, TestSupport.sent(activity).getSendStatus());
        // The camera hands back its picture as a Bitmap in the "data" extra instead of as a file
        // URI.
        pick(R.id.btn_take_photo, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(1, TestSupport.sent(activity).getSendStatus());
        // Bimp.previewList is empty again after these sends.
        assertTrue(Bimp.previewList.isEmpty());
        int rows = activity.messages.size();
        // A cancelled capture sends nothing, so there is no new row and still only three uploads:
        // the offered, album and camera pictures.
        pick(R.id.btn_take_photo, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, new Intent());
        assertEquals(rows, activity.messages.size());
        assertEquals(3, TestSupport.received().size());
    }

    @Test
    public void failedUploadIsRetriedWithTheSameFile() throws Exception {
        // The upload fails while the server is down; tapping the failed status after a restart
        // uploads a file of the original length.
        TestSupport.stopServer();
        activity.sendPicture(path);
        FeedbackMessage failed = TestSupport.sent(activity);
        assertEquals(-1, failed.getSendStatus());
        FeedbackServer.start();
        TestSupport.row(activity, failed, R.id.msg_status).performClick();
        assertEquals(1, TestSupport.sent(activity).getSendStatus());
        assertEquals(new File(path).length(), TestSupport.received().get(0).get("bytes"));
    }

    @Test
    public void pictureOpensInAPopupAndALinkInAnActivity() throws Exception {
        // Tapping a sent picture opens a popup whose image is scaled to the screen width, and
        // tapping that image closes the popup.
        activity.sendPicture(path);
        TestSupport.row(activity, activity.messages.get(activity.messages.size() - 1), R.id.msg_image).performClick();
        ImageView picture = (ImageView) shown(R.id.listview_popup_show_iv);
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        picture.performClick();
        assertNull(shown(R.id.listview_popup_show_iv));

        // Only a usable URL opens an activity: the empty string and the text "null" start nothing,
        // so exactly one start is recorded, with the help URL as its data.
        for (String url : new String[]{"", "null", "http://localhost/help"}) {
            FeedbackMessage link = new FeedbackMessage();
            link.setMessage("帮助");
            link.setUrl(url);
            activity.messages.add(link);
            TestSupport.row(activity, link, R.id.msg_text).performClick();
        }
        assertEquals("http://localhost/help", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedPictureIsShownAgain() throws Exception {
        // A fresh screen on the same intent must show the picture in its first row;
        // FeedbackStore.loadMessages rebuilds that bitmap from the saved path because the row has
        // sendPic set.
        activity.sendPicture(path);
        TestSupport.stopServer();
        assertNotNull(Robolectric.buildActivity(ServiceActivity.class, activity.getIntent()).setup().get()
                .messages.get(0).getImage());
    }
}
