/*
 * Process-wide holder of the Context that BaseRequest reads its server address from. init must run
 * before any request, or getContext returns null.
 */
package com.common.ntesfeedback.context;

import android.content.Context;

public class ContextHolder {
    private static ContextHolder instance;
    private Context context;

    public static synchronized ContextHolder getInstance() {
        if (instance == null) {
            instance = new ContextHolder();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
