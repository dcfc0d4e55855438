/*
 * Helpers shared by the Robolectric activity tests. reset clears the static instance field of
 * three singleton classes by reflection and re-initialises ContextHolder with the test
 * application. open starts the local feedback server, gives this run its own productId, launches
 * ServiceActivity with the FAQ flag and waits until the FAQ message is listed. waitFor runs the
 * main looper between polls, and the other helpers read results from the activity or the server
 * under the same product and productId.
 */
package com.common.ntesfeedback.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.common.ntesfeedback.context.ContextHolder;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.FeedbackServer;

class TestSupport {
    /** Clears the singletons a former test left. */
    static void reset() throws Exception {
        // Each named class must declare a static field called instance, or Class.forName or
        // getDeclaredField throws and the test fails in setup; passing null as the target works
        // only because the field is static.
        for (String name : new String[]{"com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl",
                "com.common.ntesfeedback.activities.ConnectionManager", "plugin.feedback.FeedbackStore"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // ContextHolder is not in the list above, so its instance is kept and re-initialised with
        // this test's application instead of being cleared.
        ContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    static ActivityController<ServiceActivity> open() throws Exception {
        FeedbackServer.start();
        FeedbackServiceImpl.getInstance().setProduct("test");
        // FeedbackServer keeps its per-user lists in static maps across tests, so a nanoTime-based
        // productId makes this run's lists start empty.
        FeedbackServiceImpl.getInstance().setProductId("user" + System.nanoTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)
                .putExtra("data_show_faq", true);
        ActivityController<ServiceActivity> controller =
                Robolectric.buildActivity(ServiceActivity.class, intent).setup();
        final ServiceActivity activity = controller.get();
        // Polls until the FAQ message is in the list, so callers start from a loaded conversation
        // rather than racing it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.messages.contains(activity.faqMsg);
            }
        });
        return controller;
    }

    static List<Map<String, Object>> received() {
        return FeedbackServer.received("test", FeedbackServiceImpl.getInstance().getProductId());
    }

    /** Stops the stand-in; FeedbackServer.start() brings it back. */
    static void stopServer() throws Exception {
        // The server must be running: if the field is already null, the cast value is null and
        // stop throws NullPointerException. Nulling the field lets start() build a new server,
        // since start only creates one when server is null.
        Field field = FeedbackServer.class.getDeclaredField("server");
        field.setAccessible(true);
        ((HttpServer) field.get(null)).stop(0);
        field.set(null, null);
    }

    static View row(ServiceActivity activity, FeedbackMessage message, int id) {
        // The message must be in activity.messages, because indexOf gives -1 otherwise; with a
        // null convertView the adapter builds a fresh row.
        return activity.messageAdapter.getView(activity.messages.indexOf(message), null, activity.messageList)
                .findViewById(id);
    }

    static FeedbackMessage sent(ServiceActivity activity) throws Exception {
        // Takes whichever message is last when called, so the list must not be empty, then waits
        // until its sendStatus is no longer 0.
        final FeedbackMessage last = activity.messages.get(activity.messages.size() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return last.getSendStatus() != 0;
            }
        });
        return last;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 100 rounds of idle, check and a 50 ms sleep make about 5 seconds before the
        // AssertionError. Idling first delivers tasks queued on the main looper before each check.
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
