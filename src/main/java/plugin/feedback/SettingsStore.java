/*
 * Reads and writes strings and ints in the app's private "feedback" preferences file through one
 * shared instance that holds no state of its own.
 */
package plugin.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.ntesfeedback.context.ContextHolder;

/**
 * The preferences file "feedback": "FAQ" caches the server's FAQ JSON, "newMsg" counts service
 * messages that arrived while the screen was not in front.
 */
public class SettingsStore {
    private static SettingsStore instance;

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * The file is looked up again on every call through ContextHolder, so the holder's context
     * must exist before any read or write.
     */
    private SharedPreferences preferences() {
        return ContextHolder.getInstance().getContext()
                .getSharedPreferences("feedback", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as null.
        return preferences().getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0, so a count such as "newMsg" starts from zero.
        return preferences().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
