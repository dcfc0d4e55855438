package com.common.ntesfeedback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.common.ntesfeedback.activities.ServiceActivity;
import com.common.ntesfeedback.context.ContextHolder;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.FeedbackServer;

/**
 * Clears the singletons a former test left, opens the screen as a host does and waits for requests.
 */
public class TestSupport {
    public static void reset() throws Exception {
        for (String name : new String[]{"com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl",
                "com.common.ntesfeedback.activities.ConnectionManager", "plugin.feedback.FeedbackStore"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Starts the stand-in, configures the product and opens the screen with the FAQ. */
    public static ActivityController<ServiceActivity> open(String productId) throws Exception {
        FeedbackServer.start();
        FeedbackServiceImpl.getInstance().setProduct("test");
        FeedbackServiceImpl.getInstance().setProductId(productId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)
                .putExtra("data_show_faq", true);
        return Robolectric.buildActivity(ServiceActivity.class, intent).setup();
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
