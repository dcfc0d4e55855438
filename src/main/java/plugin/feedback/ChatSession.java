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
        AppLog.debug("count", "evaluation dialog opened " + dialogCount + " times");
    }

    public void onRequestSent() {
        requestCount++;
        AppLog.debug("count", "auto requests sent: " + requestCount);
    }
}
