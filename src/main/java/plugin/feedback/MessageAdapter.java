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

public class MessageAdapter extends BaseAdapter {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        final FeedbackMessage message = messages.get(position);
        ((LinearLayout) convertView).setGravity(message.getIsUser() ? Gravity.RIGHT : Gravity.LEFT);

        TextView text = (TextView) convertView.findViewById(R.id.msg_text);
        text.setVisibility(message.getMessage() == null ? View.GONE : View.VISIBLE);
        text.setText(message.getMessage());
        ImageView image = (ImageView) convertView.findViewById(R.id.msg_image);
        image.setVisibility(message.getImage() == null ? View.GONE : View.VISIBLE);
        image.setImageBitmap(message.getImage());
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onHandleItemClick(view);
            }
        };
        for (View view : new View[]{text, image}) {
            view.setTag(position);
            view.setOnClickListener(itemClick);
        }

        LinearLayout questions = (LinearLayout) convertView.findViewById(R.id.msg_questions);
        questions.removeAllViews();
        if (message.isAutoResponse() && message.getAutoResponseQuestions() != null) {
            for (final AutoReply reply : message.getAutoResponseQuestions()) {
                TextView question = new TextView(context);
                question.setText(reply.getIndex() + ". " + reply.getQuestion());
                question.setTextColor(0xff2d7fd2);
                question.setPadding(0, 6, 0, 6);
                question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = Integer.parseInt(reply.getIndex());
                        if (TextUtils.isEmpty(reply.getReply())) {
                            listener.sendAutoRequest(index, reply.getQuestion(), true);
                        } else {
                            listener.sendAutoReply(index);
                        }
                    }
                });
                questions.addView(question);
            }
        }

        TextView status = (TextView) convertView.findViewById(R.id.msg_status);
        boolean sending = message.getIsUser() && message.getSendStatus() == 0;
        boolean failed = message.getIsUser() && message.getSendStatus() == -1;
        status.setVisibility(sending || failed ? View.VISIBLE : View.GONE);
        status.setText(failed ? "发送失败，点击重发" : "发送中");
        status.setOnClickListener(!failed ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.retrySend(message);
            }
        });
        return convertView;
    }
}
