/*
 * Polls the server on the main looper and sends new service messages either to the open screen or
 * into a saved unread count. init starts one self-rescheduling loop, and the handler check keeps a
 * second call from starting another. Each run fires a fetch; its callback stores the messages
 * through FetchMessagesCallback.saveMessages, and onFetched then decides where they go. The screen
 * sets the receive listener and the state. The picture listener is held here only so
 * PickPictureActivity can reach the screen.
 */
package com.common.ntesfeedback.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.requests.FetchMessagesRequest;
import com.common.ntesfeedback.requests.RequestCallback;
import com.common.ntesfeedback.sendpicture.PictureSendListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import plugin.feedback.SettingsStore;

/**
 * Asks the server for the service's messages every 5 s. New ones are stored, then handed to the
 * receive listener while the screen is in front (state 0); otherwise "newMsg" counts them.
 */
public class ConnectionManager {
    private static final int POLL_MILLIS = 5000;
    private static ConnectionManager instance;
    private Handler handler;
    private ReceiveListener receiveListener;
    private PictureSendListener pictureListener;
    private int state;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            // The first fetch happens one interval after init, not at once.
            handler.postDelayed(poll, POLL_MILLIS);
        }
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            new FetchMessagesRequest().execute(new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        onFetched(FetchMessagesCallback.saveMessages(new JSONObject(response)));
                    } catch (JSONException e) {
                        // the next poll asks again
                    }
                }

                @Override
                public void onFailure() {
                }
            });
            // The next run is queued right after the request starts, without waiting for its
            // answer, so a slow or failed fetch never stops the loop.
            handler.postDelayed(this, POLL_MILLIS);
        }
    };

    private void onFetched(List<FeedbackMessage> fetched) {
        if (fetched.isEmpty()) {
            return;
        }
        // Example: three messages arrive while state is 1 and newMsg holds 2. The stored count
        // becomes 5, and onCountChanged(5) is called if a listener is set.
        if (receiveListener != null && state == 0) {
            receiveListener.onMessagesReceived(fetched);
        } else {
            int count = SettingsStore.getInstance().getInt("newMsg") + fetched.size();
            SettingsStore.getInstance().putInt("newMsg", count);
            if (receiveListener != null) {
                receiveListener.onCountChanged(count);
            }
        }
    }

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void setPictureListener(PictureSendListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    public PictureSendListener getPictureListener() {
        return pictureListener;
    }

    /** 0 while the screen is in front, 1 while it is behind. */
    public void setState(int state) {
        this.state = state;
    }
}
