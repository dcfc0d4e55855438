package com.common.ntesfeedback.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.common.ntesfeedback.context.ContextHolder;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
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

    /** Starts the stand-in, configures a new user, opens the screen and waits for its FAQ. */
    public static ActivityController<ServiceActivity> open() throws Exception {
        FeedbackServer.start();
        FeedbackServiceImpl.getInstance().setProduct("test");
        FeedbackServiceImpl.getInstance().setProductId("user" + System.nanoTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)
                .putExtra("data_show_faq", true);
        ActivityController<ServiceActivity> controller =
                Robolectric.buildActivity(ServiceActivity.class, intent).setup();
        final ServiceActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.messages.contains(activity.faqMsg);
            }
        });
        return controller;
    }

    /** What the stand-in got from the current user. */
    public static List<Map<String, Object>> received() {
        return FeedbackServer.received("test", FeedbackServiceImpl.getInstance().getProductId());
    }

    /** Stops the stand-in so that requests fail; FeedbackServer.start() brings it back. */
    public static void stopServer() throws Exception {
        Field field = FeedbackServer.class.getDeclaredField("server");
        field.setAccessible(true);
        ((HttpServer) field.get(null)).stop(0);
        field.set(null, null);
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
