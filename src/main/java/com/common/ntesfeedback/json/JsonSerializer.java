/*
 * One shared Gson instance behind a lazily created singleton. deserialize throws Gson's unchecked
 * JsonSyntaxException on malformed text, not JSONException.
 */
package com.common.ntesfeedback.json;

import com.google.gson.Gson;

public class JsonSerializer {
    private static JsonSerializer instance;
    private final Gson gson = new Gson();

    public static synchronized JsonSerializer getInstance() {
        if (instance == null) {
            instance = new JsonSerializer();
        }
        return instance;
    }

    public <T> T deserialize(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
