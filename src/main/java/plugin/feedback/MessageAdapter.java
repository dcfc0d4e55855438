/*
 * Binds a list of FeedbackMessage objects to chat rows and turns taps on those rows into
 * MessageListener calls. getView fills a recycled or newly inflated item_message row, showing
 * text, picture, auto-reply questions and a send status only when each is present. Every clickable
 * view carries a tag, and the tag's type tells onClick what was tapped. The list is kept by
 * reference, not copied, so the adapter always reads the caller's current contents.
 */
package plugin.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.AutoReply;
import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.List;

public class MessageAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Shared with the caller; getCount and getView read it afresh on every call.
     */
    private final List<FeedbackMessage> messages;
    private final Context context;
    private final MessageListener listener;

    public MessageAdapter(List<FeedbackMessage> messages, Context context, MessageListener listener) {
        this.messages = messages;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift whenever messages are inserted ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps every setting from the message it showed before, which is why each
        // view below is reset every time and not only set when needed.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        // The cast just below relies on item_message's root being a LinearLayout; user messages
        // are aligned right and others left.
        FeedbackMessage message = messages.get(position);
        ((LinearLayout) convertView).setGravity(message.getIsUser() ? Gravity.RIGHT : Gravity.LEFT);

        TextView text = convertView.findViewById(R.id.msg_text);
        // Only a null text hides the text view; an empty string still shows it.
        text.setVisibility(message.getMessage() == null ? View.GONE : View.VISIBLE);
        text.setText(message.getMessage());
        ImageView image = convertView.findViewById(R.id.msg_image);
        image.setVisibility(message.getImage() == null ? View.GONE : View.VISIBLE);
        image.setImageBitmap(message.getImage());
        // The text and the picture carry the row position, a question its AutoReply and the
        // status line its message; onClick tells them apart.
        for (View view : new View[]{text, image}) {
            view.setTag(position);
            view.setOnClickListener(this);
        }

        LinearLayout questions = convertView.findViewById(R.id.msg_questions);
        // Clearing first stops question lines from a previous bind from piling up in a recycled
        // row.
        questions.removeAllViews();
        // Questions are drawn only when the message is flagged as an auto response and also has a
        // question array.
        if (message.isAutoResponse() && message.getAutoResponseQuestions() != null) {
            for (AutoReply reply : message.getAutoResponseQuestions()) {
                TextView question = new TextView(context);
                // Each line reads index, dot, space, question, for example "2. " followed by the
                // question text.
                question.setText(reply.getIndex() + ". " + reply.getQuestion());
                question.setTextColor(0xff2d7fd2);
                question.setTag(reply);
                question.setOnClickListener(this);
                questions.addView(question);
            }
        }

        TextView status = convertView.findViewById(R.id.msg_status);
        // A status shows only for the user's own messages: 0 means sending and -1 means failed.
        // Any other value, such as 1 or the 2 set by FeedbackStore.markReceived, hides it.
        boolean sending = message.getIsUser() && message.getSendStatus() == 0;
        boolean failed = message.getIsUser() && message.getSendStatus() == -1;
        status.setVisibility(sending || failed ? View.VISIBLE : View.GONE);
        status.setText(failed ? "发送失败，点击重发" : "发送中");
        status.setTag(message);
        // Only a failed status is tappable; clearing the listener otherwise keeps a recycled row
        // from retrying a message that is still sending.
        status.setOnClickListener(failed ? this : null);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag type decides the action. A FeedbackMessage comes only from a failed status line
        // and an AutoReply from a question line; anything else, such as the Integer position on
        // the text or picture, goes to onHandleItemClick.
        if (view.getTag() instanceof FeedbackMessage) {
            listener.retrySend((FeedbackMessage) view.getTag());
        } else if (view.getTag() instanceof AutoReply) {
            AutoReply reply = (AutoReply) view.getTag();
            // The index is kept as a string and must parse as an int, or NumberFormatException is
            // thrown here.
            int index = Integer.parseInt(reply.getIndex());
            // A question with no reply text is sent to the service as a question, while one with a
            // reply is answered locally by its index.
            if (TextUtils.isEmpty(reply.getReply())) {
                listener.sendAutoRequest(index, reply.getQuestion(), true);
            } else {
                listener.sendAutoReply(index);
            }
        } else {
            listener.onHandleItemClick(view);
        }
    }
}
