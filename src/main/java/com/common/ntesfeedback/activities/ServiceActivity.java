/*
 * Runs a customer-service chat screen that shows feedback messages loaded from a local store,
 * pulls new ones from the network, and sends text and picture messages. The `messages` list is the
 * adapter's backing list, so every edit to it is followed by `notifyDataSetChanged` and usually
 * `scrollToBottom`. Each network call is a request object run with a callback class that holds
 * this activity, and that callback drives the later UI updates. `onCreate` sets up the theme
 * helper and `ConnectionManager` before any listener is attached. `onResume` and `onPause` switch
 * the manager between states 0 and 1 and attach this activity as its receive listener.
 */
package com.common.ntesfeedback.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.context.ContextHolder;
import com.common.ntesfeedback.document.AutoReply;
import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.json.JsonSerializer;
import com.common.ntesfeedback.publicservice.CustomThemeListener;
import com.common.ntesfeedback.publicservice.MainActivityEventListener;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;
import com.common.ntesfeedback.requests.AutoQuestionRequest;
import com.common.ntesfeedback.requests.FetchMessagesRequest;
import com.common.ntesfeedback.requests.SendMessageRequest;
import com.common.ntesfeedback.requests.UploadPictureRequest;
import com.common.ntesfeedback.sendpicture.Bimp;
import com.common.ntesfeedback.sendpicture.LastImageUtils;
import com.common.ntesfeedback.sendpicture.PictureSendListener;
import com.common.ntesfeedback.view.FeedbackDialog;
import com.common.ntesfeedback.view.FeedbackDialogListener;
import com.common.ntesfeedback.view.KeyboardListenLayout;
import com.common.ntesfeedback.view.OnRefreshListener;
import com.common.ntesfeedback.view.OnResizeListener2;
import com.common.ntesfeedback.view.RefreshableView;
import com.common.ntesfeedback.view.SendPicturePopup;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import plugin.feedback.AppLog;
import plugin.feedback.DensityUtils;
import plugin.feedback.FeedbackStore;
import plugin.feedback.ChatSession;
import plugin.feedback.MessageAdapter;
import plugin.feedback.MessageListener;
import plugin.feedback.SettingsStore;
import plugin.feedback.ToastUtil;

public class ServiceActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, ReceiveListener,
        PictureSendListener, FeedbackDialogListener, OnResizeListener2,
        OnRefreshListener, MessageListener {
    private KeyboardListenLayout keyboardLayout;
    ListView messageList;
    EditText inputEdit;
    private Button sendButton;
    private Button pictureButton;
    MessageAdapter messageAdapter;
    RefreshableView refreshView;

    /**
     * Shared with MessageAdapter and changed in place, so the adapter sees every add, sort and
     * append once notified.
     */
    ArrayList<FeedbackMessage> messages = new ArrayList<FeedbackMessage>();

    public static String sendCameraPicAction = "sendCameraPic";

    AutoReplyInfo faqInfo;
    private ThemeHelper receiverHelper;
    private PopupWindow sendPicPopup;
    ConnectionManager serviceManager;

    ImageView workerStatusImage;
    TextView workerDescText;
    View feedbackPanel;
    View serviceView;

    private boolean showFaq;
    /**
     * Read from FeedbackStore in onCreate and only logged in this class.
     */
    int faqPosition = 0;
    /**
     * The last gallery image path offered in the confirm dialog, so the same newest image is
     * offered only once in a row and a second tap opens the normal picture popup.
     */
    private String lastImagePath = "";
    /**
     * Synthetic auto-reply message built by loadLocalFaq, which loadMessages adds only when
     * loading the first page (lastMessage null).
     */
    FeedbackMessage faqMsg = null;

    FeedbackDialog optionsDialog;

    final String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * Format used for every createTime string this activity writes, e.g. "2020-01-31 14:05:09" in
     * the form yyyy-MM-dd HH:mm:ss.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.CHINA);
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Set just before an auto-question request executes; while true, sendAutoRequest drops new
     * calls, so only one such request runs at a time from here.
     */
    boolean isSending;
    /**
     * Set when a pull-to-refresh load is scheduled; while true, further pulls just close the
     * refresh indicator.
     */
    boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance restored from saved state flagged customTheme closes at once. It returns
        // before ThemeHelper is registered, so receiverHelper and serviceManager stay null, which
        // onDestroy checks.
        if (savedInstanceState != null) {
            isCustomTheme = savedInstanceState.getBoolean("customTheme");
            if (isCustomTheme) {
                finish();
                return;
            }
        }
        receiverHelper = new ThemeHelper(this);
        receiverHelper.register();
        setContentView(R.layout.activity_service);

        // With no extras, showFaq keeps its default false; with extras but no key, it becomes
        // true.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            showFaq = bundle.getBoolean("data_show_faq", true);
        }

        ServiceHelper.getInstance(this).getFaqInfo();

        // The shared context holder is initialised before ConnectionManager.init, and the picture
        // listener is attached only after init.
        ContextHolder.getInstance().init(getApplicationContext());
        serviceManager = ConnectionManager.getInstance();
        serviceManager.init(getApplicationContext());
        serviceManager.setPictureListener(this);

        initTitleBar();
        workerStatusImage = findViewById(R.id.worker_status_image);
        feedbackPanel = findViewById(R.id.feedback_floatpanel);
        workerDescText = findViewById(R.id.worker_desc_tv);
        serviceView = findViewById(R.id.service_view);

        keyboardLayout = findViewById(R.id.layout_root);
        keyboardLayout.setOnResizeListener(this);

        refreshView = findViewById(R.id.refreshview);
        refreshView.setRefreshEnabled(true);
        refreshView.setDownText("下拉查看更多消息");
        refreshView.setRefreshListener(this);

        messageList = findViewById(R.id.list);
        // A blank 50 dp footer pads the list below the last message.
        LinearLayout listViewFooter = new LinearLayout(this);
        listViewFooter.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(
                this, 50)));
        messageList.addFooterView(listViewFooter);

        messageAdapter = new MessageAdapter(messages, this, this);
        messageList.setAdapter(messageAdapter);
        messageList.setOnScrollListener(this);

        inputEdit = findViewById(R.id.edit_content);
        inputEdit.setOnClickListener(this);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        pictureButton = findViewById(R.id.send_picture_tv);
        pictureButton.setOnClickListener(this);
        faqPosition = FeedbackStore.getInstance().getFaqPosition();
        AppLog.debug("count", "faqPosition:" + faqPosition);
        // Loads the first page (null means no earlier message) into messages, sorted by time,
        // before the newest entry is read below.
        loadMessages(null);

        // After the sort the last element is the newest local message; it stays null when the
        // store is empty.
        FeedbackMessage lastMsg = null;
        if (this.messages.size() >= 1) {
            lastMsg = this.messages.get(this.messages.size() - 1);
        }
        // Product and ProductId must be set through the service before this screen opens, or
        // onCreate throws after the local messages have loaded.
        if (TextUtils.isEmpty(ServiceHelper.getInstance(this).getProduct())
                || TextUtils.isEmpty(ServiceHelper.getInstance(this).getProductId())) {
            throw new RuntimeException(
                    "请先通过FeedBackService设置Product和ProductId");
        }

        // The fetch flag is true when there is no local message, when the newest one was sent by
        // the user, or when the FAQ is to be shown. For example, a newest message from support
        // with showFaq false passes false.
        fetchMessages(lastMsg == null || lastMsg.getIsUser() || showFaq);

        // A registered theme listener marks the activity as custom-themed, which onCreate checks
        // on a later restore, and may replace the title bar and bottom bar backgrounds.
        CustomThemeListener listener = FeedbackServiceImpl.getInstance()
                .getCustomThemeListener();
        if (listener != null) {
            isCustomTheme = true;
            if (listener.getTitleBarBackground() != null
                    && titleBar != null) {
                titleBar.setBackgroundDrawable(listener.getTitleBarBackground());
            }
            if (sendButton.getParent() != null && listener.getBottomBarBackground() != null) {
                ((View) sendButton.getParent()).setBackgroundDrawable(listener.getBottomBarBackground());
            }
        }
        MainActivityEventListener mainActivityEventListener = FeedbackServiceImpl.getInstance().getMainActivityEventListener();
        if (mainActivityEventListener != null) {
            // The host receives the root layout, title bar, bottom bar and both buttons so it can
            // restyle them after setup.
            mainActivityEventListener.onActivityCreated(this, findViewById(R.id.layout_root), titleBar, (View) sendButton.getParent(), sendButton, pictureButton);
        }
        ChatSession.getInstance().onSessionStart();
    }

    /**
     * The right title button shows only an icon, and its clicks go to onClick under the btn_right
     * id.
     */
    private void initTitleBar() {
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText("");
        getRightButton().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_evaluation, 0, 0, 0);
        getRightButton().setOnClickListener(this);
        setTitle("客服MM");
        refreshTitleBar();
    }

    /**
     * 上下班
     */
    final boolean isWorkerSleeping() {
        // The server flag overrides the clock: 1 means on duty and 0 means off duty. Any other
        // value, or a null faqInfo, falls through to the local schedule.
        if (faqInfo != null && faqInfo.getIfOnline() >= 0) {
            if (faqInfo.getIfOnline() == 1) {
                return false;
            }
            if (faqInfo.getIfOnline() == 0) {
                return true;
            }
        }
        // Uses the device's default time zone, as both formatters and the calendar are built
        // without one.
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = f.getCalendar();
        cal.setTime(currentTime);

        Date startTime = null, endTime = null;
        try {
            // Only the hour and minute fields of these parsed times are compared below.
            startTime = formatter.parse("08:30:00");
            endTime = formatter.parse("23:59:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Saturday and Sunday count as off duty all day, whatever the hour.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return true;
        }
        if (startTime == null || endTime == null) {
            return false;
        }
        // Weekdays are on duty from 08:30 through 23:59. At 08:15 the hour equals 8 and 15 < 30,
        // so the worker is off; at 23:59 the minute 59 is not > 59, so the worker is still on.
        if (currentTime.getHours() < startTime.getHours()
                || currentTime.getHours() > endTime.getHours()) {
            return true;
        } else if (currentTime.getHours() == startTime.getHours()
                && currentTime.getMinutes() < startTime.getMinutes()) {
            return true;
        } else if (currentTime.getHours() == endTime.getHours()) {
            if (currentTime.getMinutes() > endTime.getMinutes()) {
                return true;
            }
        }
        return false;
    }

    final void loadLocalFaq() {
        // FAQ data cached as JSON under the "FAQ" key is preferred; when it is absent or empty,
        // the info comes from ServiceHelper.
        String faqString = SettingsStore.getInstance().getString("FAQ");
        if (faqString != null && !"".equals(faqString)) {
            faqInfo = JsonSerializer.getInstance().deserialize(
                    faqString, AutoReplyInfo.class);
            faqMsg = new FeedbackMessage();
            faqMsg.setAutoResponse(true);
            AppLog.debug("count", "loadLocalFaq else faqMsg.setCreateTime");
            // The synthetic FAQ message is stamped with the current time each time it is built,
            // which sets where the time sort places it.
            faqMsg.setCreateTime(dateFormat.format(new Date()));
            faqMsg.setAutoResponseQuestions(faqInfo.getAutoreply());
        } else {
            faqInfo = ServiceHelper.getInstance(this).getFaqInfo();
            faqMsg = new FeedbackMessage();
            faqMsg.setAutoResponse(true);
            faqMsg.setCreateTime(dateFormat.format(new Date()));
            AppLog.debug("count", "loadLocalFaq if faqMsg.setCreateTime");
            faqMsg.setAutoResponseQuestions(faqInfo.getAutoreply());
        }
    }

    /**
     * 从net load msgs
     *
     * @param recheckMessageId
     */
    private void fetchMessages(boolean recheckMessageId) {
        // Each call builds a new request; the callback gets this activity and the recheck flag and
        // handles the result.
        FetchMessagesRequest request = new FetchMessagesRequest();
        request.execute(new FetchMessagesCallback(this, recheckMessageId));
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        // Blank input only shows a toast; nothing is stored or sent.
        if (DensityUtils.isEmpty(inputEdit.getText().toString())) {
            ToastUtil.show(this, "还是说点什么吧");
            return;
        }
        // When the text contains the `network` string resource, an app-scoped CHECK_DNS broadcast
        // goes out before the message is sent as usual.
        if (inputEdit.getText().toString().contains(
                getResources().getString(R.string.network))) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            intent.setAction(packageName + "_.intent.action.CHECK_DNS");
            intent.setPackage(packageName);
            sendBroadcast(intent);
        }
        FeedbackMessage message = new FeedbackMessage();
        // The local id is the current time in milliseconds.
        message.setMsgId("" + System.currentTimeMillis());
        message.setMessage(inputEdit.getText().toString());
        message.setCreateTime(dateFormat.format(new Date()));
        message.setIsUser(true);
        message.setImageUrl(null);
        sendMessage(message);
    }

    private void sendMessage(FeedbackMessage message) {
        // Status 0 is set and the message is saved before the request, so a failed send stays in
        // the store for retrySend.
        message.setSendStatus(0);
        FeedbackStore.getInstance().saveMessage(message);
        // The contains check stops a retried message, which is already in the list, from being
        // added a second time.
        if (!messages.contains(message)) {
            messages.add(message);
        }
        messageAdapter.notifyDataSetChanged();

        scrollToBottom();

        SendMessageRequest request = new SendMessageRequest(message);
        request.execute(new SendMessageCallback(this, message));
        // The input box is cleared even when this runs for a retry.
        inputEdit.setText("");
    }

    /**
     * 展示图片
     *
     * @param message
     * @param view
     */
    private void showImagePopup(FeedbackMessage message, View view) {
        // Only messages holding a decoded bitmap open the full-screen viewer; other messages do
        // nothing here.
        if (message.getImage() != null) {
            View showPhotosElementView = LayoutInflater.from(this).inflate(R.layout.activity_show_image_popup, null);
            PopupWindow popupWindowShowPhotos = new PopupWindow(
                    showPhotosElementView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView photoView = (ImageView) showPhotosElementView
                    .findViewById(R.id.listview_popup_show_iv);
            // The empty background drawable lets the outside-touch and focus settings dismiss the
            // popup on outside taps and on back.
            popupWindowShowPhotos.setBackgroundDrawable(new BitmapDrawable());
            popupWindowShowPhotos.setOutsideTouchable(true);
            popupWindowShowPhotos.setFocusable(true);
            photoView.setBackgroundColor(Color.WHITE);
            Bitmap bitmap = Bimp.scaleBitmap(message.getImage());
            photoView.setImageBitmap(bitmap);
            // Tapping the enlarged image is handled by ImagePopupClickListener, which gets the
            // popup so it can act on it.
            photoView.setOnClickListener(new ImagePopupClickListener(this,
                    popupWindowShowPhotos));
            popupWindowShowPhotos.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    final void scrollToBottom() {
        // Posted to the list's queue so the scroll runs after the pending adapter change has been
        // laid out.
        messageList.post(new ScrollToBottomRunnable(this));
    }

    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        // Opening or closing the keyboard resizes the root layout, and the list is scrolled again
        // so the newest message stays in view.
        scrollToBottom();
    }

    @Override
    protected void onDestroy() {
        // Errors from the host's destroy hook are swallowed so the cleanup below still runs.
        MainActivityEventListener mainActivityEventListener = FeedbackServiceImpl.getInstance().getMainActivityEventListener();
        if (mainActivityEventListener != null) {
            try {
                mainActivityEventListener.onActivityDestroyed(this);
            } catch (Exception e) {
                // ignore
            }
        }
        // The static preview path list is cleared so no selected picture carries over to the next
        // screen instance.
        Bimp.previewList.clear();
        super.onDestroy();
        AppLog.debug("count", "service activity destroy");
        // Both null checks cover the early finish in onCreate, where these fields are never set.
        if (serviceManager != null) {
            // Detaching the listener stops the shared ConnectionManager from calling back into a
            // destroyed activity.
            serviceManager.setReceiveListener(null);
        }
        if (receiverHelper != null) {
            receiverHelper.unregister();
        }
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onMessagesReceived(List<FeedbackMessage> message) {
        AppLog.debug("count", "getMessage from onReceivedUpdateUI of serviceActivity.");
        // Only the first message's status is checked; status 2 marks that id as received in the
        // store.
        FeedbackMessage msg = message.get(0);
        if (msg.getSendStatus() == 2) {
            FeedbackStore.getInstance().markReceived(msg.getMsgId());
        }
        // New messages are appended in arrival order without the time sort that loadMessages
        // applies.
        for (FeedbackMessage m : message) {
            messages.add(m);
        }
        scrollToBottom();
        messageAdapter.notifyDataSetChanged();
        refreshView.finishRefresh();
    }

    @Override
    public void onCountChanged(int count) {
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_send) {
            sendTextMessage();
        } else if (id == R.id.send_picture_tv) {
            hideKeyboard();
            // The newest image on the device is offered once in a confirm dialog. OK sends that
            // path and "选择其他" hands over to ChooseOtherImageClickListener; a null or
            // already-offered path goes straight to the picture popup.
            String path = LastImageUtils.getLastImagePath(this);
            if (path != null && !lastImagePath.equals(path)) {
                AppLog.info("GetLastImage", "path:" + path);
                lastImagePath = path;
                final View dialogView = getLayoutInflater().inflate(
                        R.layout.last_image_dialog, findViewById(R.id.lasg_image_layout));
                ImageView lastImageIV = dialogView.findViewById(R.id.last_save_iv);
                Bitmap bitmap = Bimp.decodeBitmap(path);
                lastImageIV.setImageBitmap(bitmap);
                new AlertDialog.Builder(this)
                        .setTitle("您是要发送这张图片么？")
                        .setView(dialogView)
                        .setPositiveButton("确定",
                                new SendLastImageClickListener(this, path))
                        .setNegativeButton("选择其他", new ChooseOtherImageClickListener(this))
                        .show();
            } else {
                showPicturePopup();
            }
        } else if (id == R.id.btn_right) {
            // A single dialog is built lazily and reused; reset clears it before each show. The
            // session event fires only when the dialog is not already on screen.
            if (optionsDialog == null || !optionsDialog.isShowing()) {
                ChatSession.getInstance().onDialogOpen();
                if (optionsDialog == null) {
                    optionsDialog = new FeedbackDialog(this, this);
                    optionsDialog.setCancelable(false);
                }
                optionsDialog.reset();
                optionsDialog.show();
            }
        } else if (id == R.id.edit_content) {
            // Tapping the input restores the 18 sp size, which updateWorkerStatus lowers to 14
            // when off duty, and shows the off-duty panel only while the worker is off.
            inputEdit.setTextSize(18);
            if (!isWorkerSleeping()) {
                feedbackPanel.setVisibility(View.GONE);
            } else {
                feedbackPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onHandleItemClick(View view) {
        // The clicked view's tag holds the message's index in messages.
        FeedbackMessage message = messages.get((Integer) (view.getTag()));
        // An empty URL or the literal text "null" means there is no link, so only an attached
        // image is shown.
        if (DensityUtils.isEmpty(message.getUrl())
                || message.getUrl().equals("null")) {
            if (message.getImage() != null) {
                showImagePopup(message, view);
            }
        } else {
            Uri uri = null;
            // Parse errors are ignored and leave uri null, so no activity is started.
            try {
                String url = message.getUrl();
                if (!DensityUtils.isEmpty(url)) {
                    uri = Uri.parse(url);
                }
            } catch (Exception e) {
                // ignore
            }
            // The intent carries only the URI as data, with no action set.
            Intent intent = new Intent();
            if (uri != null) {
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void sendAutoReply(int index) {
        // Any exception, such as a non-numeric index or a missing faqInfo, is swallowed and no
        // reply is added.
        try {
            AutoReply reply = null;
            AutoReply[] replys = faqInfo.getAutoreply();
            for (AutoReply autoReply : replys) {
                // The first reply whose index string parses to the given number is chosen.
                if (Integer.parseInt(autoReply.getIndex()) == index) {
                    reply = autoReply;
                    break;
                }
            }
            if (reply != null) {
                if (!TextUtils.isEmpty(reply.getReply())) {
                    // The reply is shown locally only; it is neither saved to FeedbackStore nor
                    // sent to the server.
                    FeedbackMessage faqMsg = new FeedbackMessage();
                    faqMsg.setAutoResponse(true);
                    faqMsg.setCreateTime(dateFormat.format(new Date()));
                    faqMsg.setMessage(reply.getReply());
                    messages.add(faqMsg);
                    messageAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void scrollToLatest() {
        // Posted like scrollToBottom, so it runs after pending list changes.
        messageList.post(new ScrollToLatestRunnable(this));
    }

    @Override
    public void sendAutoRequest(final int index, String question,
                                boolean isQuestion) {
        // Calls made while a request is in flight are dropped, not queued.
        if (!isSending) {
            AutoQuestionRequest request = new AutoQuestionRequest(index, question, isQuestion);
            isSending = true;
            request.execute(new AutoRequestCallback(this));
            ChatSession.getInstance().onRequestSent();
        }
    }

    @Override
    public void onRefresh(RefreshableView view) {
        if (isRefreshing) {
            view.finishRefresh();
        } else {
            isRefreshing = true;
            // The actual load runs in RefreshRunnable 500 ms later.
            view.postDelayed(new RefreshRunnable(this), 500);
        }
    }

    @Override
    public void onTextChanged(String text) {

    }

    @Override
    public void retrySend(FeedbackMessage message) {
        AppLog.info("OnRetry", "ImageUrl:" + message.getImageUrl());
        // A message with a local image path is re-uploaded as a picture; otherwise it is resent as
        // text.
        if (message.getImageUrl() != null) {
            uploadPicture(message);
        } else {
            sendMessage(message);
        }
    }

    /**
     * 发送指定路径的图片
     *
     * @param path
     */
    final void sendPicture(String path) {
        // imageUrl holds the local file path here; uploadPicture opens that path as the File to
        // upload.
        FeedbackMessage message = new FeedbackMessage();
        message.setMsgId("" + System.currentTimeMillis());
        message.setMessage("发送图片");
        message.setCreateTime(dateFormat.format(new Date()));
        message.setSendPic(true);
        message.setIsUser(true);
        message.setImage(Bimp.decodeBitmap(path));
        message.setImageUrl(path);
        uploadPicture(message);
    }

    /**
     * Mirrors sendMessage: status 0, save, add once, refresh and scroll, then upload the file
     * named by imageUrl.
     */
    private void uploadPicture(FeedbackMessage message) {
        message.setSendStatus(0);
        FeedbackStore.getInstance().saveMessage(message);
        if (!messages.contains(message)) {
            messages.add(message);
        }
        messageAdapter.notifyDataSetChanged();

        scrollToBottom();

        UploadPictureRequest request = new UploadPictureRequest(message, new File(message.getImageUrl()));
        request.execute(new UploadPictureCallback(this, message));
        inputEdit.setText("");
    }

    final void updateWorkerStatus() {
        // Off duty shows the leave-a-message hint at 14 sp, the sleeping icon and a yellow panel;
        // on duty restores 18 sp and a white panel.
        if (isWorkerSleeping()) {
            inputEdit.setHint("客服下班啦,留言我们会尽快回复您");
            inputEdit.setTextSize(14);
            workerStatusImage
                    .setImageResource(R.drawable.icon_worker_sleepping);
            workerDescText.setText(getResources().getString(
                    R.string.worker_sleepping_desc));
            feedbackPanel.setBackgroundColor(getResources().getColor(
                    R.color.mm_feed_back_yellow));
        } else {
            inputEdit.setTextSize(18);
            inputEdit.setHint("请输入您的意见");
            workerStatusImage.setImageResource(R.drawable.icon_worker_working);
            workerDescText.setText(getResources().getString(
                    R.string.worker_working_desc));
            feedbackPanel.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The off-duty panel is updated when scrolling stops or flings; touch scrolling leaves it
        // unchanged.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (!isWorkerSleeping()) {
                    feedbackPanel.setVisibility(View.GONE);
                } else {
                    feedbackPanel.setVisibility(View.VISIBLE);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }
    }

    final void loadMessages(FeedbackMessage lastMessage) {
        // With a message given, the store returns messages relative to it, which are merged in for
        // pull-to-refresh.
        ArrayList<FeedbackMessage> msgs = FeedbackStore.getInstance().loadMessages(lastMessage);

        if (lastMessage == null && faqMsg != null) {
            AppLog.debug("count", "loadMsgFromStore : "
                    + faqMsg.getCreateTime());
            messages.add(faqMsg);
        }
        messages.addAll(msgs);
        // The whole list is re-sorted by MessageTimeComparator, so older pages and the FAQ entry
        // fall into time order.
        Collections.sort(messages, new MessageTimeComparator(this));
        messageAdapter.notifyDataSetChanged();
        refreshView.finishRefresh();
        // 重置newMsg数为0
        SettingsStore.getInstance().putInt("newMsg", 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // State 1 marks the screen as paused for the connection manager, and onResume sets state 0
        // after attaching this activity as the receive listener.
        serviceManager.setState(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        serviceManager.setReceiveListener(this);
        serviceManager.setState(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The picture popup is dismissed so it is not left open while the activity is not visible.
        if (sendPicPopup != null && sendPicPopup.isShowing()) {
            sendPicPopup.dismiss();
        }
    }

    /**
     * 显示popwindow
     */
    final void showPicturePopup() {
        // The popup is created once and reused, and is shown anchored at the bottom of the picture
        // button only when not already showing.
        if (sendPicPopup == null) {
            sendPicPopup = new SendPicturePopup(this);
        }
        if (sendPicPopup != null && !sendPicPopup.isShowing()) {
            sendPicPopup.showAtLocation((View) findViewById(R.id.send_picture_tv),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void sendPreviewPictures() {
        AppLog.info("ServiceActivity", "Bimp.previewList.size():" + Bimp.previewList.size());
        // Each selected preview path becomes its own picture message and is uploaded in list
        // order; the list is then cleared so the same pictures are not sent twice.
        for (int i = 0; i < Bimp.previewList.size(); i++) {
            AppLog.info(getClass().getSimpleName(), "--发送图片--");
            FeedbackMessage message = new FeedbackMessage();
            Bitmap bitmap = Bimp.decodeBitmap(Bimp.previewList.get(i));
            message.setMsgId("" + System.currentTimeMillis());
            message.setMessage("发送图片");
            message.setCreateTime(dateFormat.format(new Date()));
            message.setSendPic(true);
            message.setIsUser(true);
            message.setImage(bitmap);
            message.setImageUrl(Bimp.previewList.get(i));
            uploadPicture(message);
        }
        Bimp.previewList.clear();
    }
}
