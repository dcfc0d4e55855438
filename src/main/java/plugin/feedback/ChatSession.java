/*
 * Process-wide counter of dialogs opened and requests sent in one chat session. getInstance lazily
 * creates the one shared object under the class lock, onSessionStart zeroes both counts, and each
 * event bumps its own count and logs the new total under the tag "count".
 */
package plugin.feedback;

public class ChatSession {
    private static ChatSession instance;
    private int dialogCount;
    private int requestCount;

    public static synchronized ChatSession getInstance() {
        if (instance == null) {
            instance = new ChatSession();
        }
        return instance;
    }

    public void onSessionStart() {
        dialogCount = 0;
        requestCount = 0;
    }

    public void onDialogOpen() {
        dialogCount++;
        AppLog.debug("count", "dialogs: " + dialogCount);
    }

    public void onRequestSent() {
        requestCount++;
        AppLog.debug("count", "requests: " + requestCount);
    }
}
