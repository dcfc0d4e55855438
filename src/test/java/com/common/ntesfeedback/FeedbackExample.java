/*
 * Runs the chat screen end to end against the stub FeedbackServer, prints the rows it shows, and
 * saves a picture of the screen. The product and product id are set before the activity is built,
 * because the screen refuses to start without a product, and the intent's data_show_faq flag is
 * set to true. The test polls the main looper until at least two rows have arrived or the wait
 * runs out. It then prints the rows and renders the window's view tree, with native graphics, into
 * target/feedback-screen.png.
 */
package com.common.ntesfeedback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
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

/** The start: a host app opens the chat screen. mvn -q test -Dtest=FeedbackExample */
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
        ListView list = activity.findViewById(R.id.list);
        // The loop runs up to 40 rounds of 50 ms, about two seconds. Each sleep lets background
        // work finish, and idle then runs whatever that work posted to the main thread.
        for (int i = 0; i < 40 && list.getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The last list position is left out of the printout.
        for (int i = 0; i < list.getCount() - 1; i++) {
            FeedbackMessage row = (FeedbackMessage) list.getItemAtPosition(i);
            // A row without text prints a "FAQ:" heading, followed by any numbered questions it
            // carries.
            System.out.println(row.getMessage() != null ? row.getMessage() : "FAQ:");
            // Rows not flagged as auto responses loop over an empty array, so only auto-response
            // rows print question lines.
            for (AutoReply reply : row.isAutoResponse() ? row.getAutoResponseQuestions() : new AutoReply[0]) {
                System.out.println("  " + reply.getIndex() + ". " + reply.getQuestion());
            }
        }
        View screen = activity.getWindow().getDecorView();
        // setup() has already attached and laid out the window, so the decor view has a non-zero
        // width and height here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/feedback-screen.png");
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
