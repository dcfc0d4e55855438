package com.common.ntesfeedback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.ntesfeedback.activities.ServiceActivity;
import com.common.ntesfeedback.document.AutoReply;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.FeedbackServer;

/**
 * The start: what a host app does to open the chat screen. Run with
 * mvn -q test -Dtest=FeedbackExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackExample {
    @Test
    public void openChatScreen() throws Exception {
        FeedbackServer.start();
        FeedbackServiceImpl.getInstance().setProduct("demo");
        FeedbackServiceImpl.getInstance().setProductId("example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)
                .putExtra("data_show_faq", true);
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListAdapter rows = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            FeedbackMessage message = (FeedbackMessage) rows.getItem(i);
            if (message == null) {
                continue;
            }
            System.out.println((message.getIsUser() ? "我: " : "客服: ") + message.getMessage());
            for (AutoReply reply : message.getAutoResponseQuestions() == null
                    ? new AutoReply[0] : message.getAutoResponseQuestions()) {
                System.out.println("    " + reply.getIndex() + ". " + reply.getQuestion());
            }
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/feedback-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to target/feedback-screen.png");
    }
}
