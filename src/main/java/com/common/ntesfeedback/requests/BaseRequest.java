/*
 * Runs one HTTP call per execute on a new thread and delivers the result on the main looper.
 * Subclasses set path, params and, optionally, body in their constructors. execute then adds
 * product and productId and builds a query URL from the server string plus path. The call switches
 * to POST only when a body file is set, and any non-200 code or IOException counts as failure.
 */
package com.common.ntesfeedback.requests;

import android.os.Handler;
import android.os.Looper;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.context.ContextHolder;
import com.common.ntesfeedback.publicserviceImpl.FeedbackServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A call to the server feedback_server; the callback runs on the main looper. */
public abstract class BaseRequest {
    protected String path;
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    protected File body;

    public void execute(final RequestCallback callback) {
        // The server base is read on the calling thread, so ContextHolder must be initialized
        // first. The path is appended with no separator added between them.
        final String server = ContextHolder.getInstance().getContext()
                .getString(R.string.feedback_server);
        params.put("product", FeedbackServiceImpl.getInstance().getProduct());
        params.put("productId", FeedbackServiceImpl.getInstance().getProductId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = call(server);
                } catch (IOException e) {
                    // reported as a failure below
                }
                // A null response stands for every failure, an IOException or a non-200 code, and
                // ends in onFailure on the main thread.
                final String result = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private String call(String server) throws IOException {
        // Example: path "send" with msgId 7 and message "a b" gives server +
        // "send?msgId=7&message=a+b", since URLEncoder turns spaces into +. LinkedHashMap keeps
        // insertion order, so subclass params come before product and productId.
        StringBuilder url = new StringBuilder(server).append(path);
        String separator = "?";
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = "&";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStream out = connection.getOutputStream();
                copy(new FileInputStream(body), out);
                out.close();
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            copy(connection.getInputStream(), answer);
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Closes only the input stream; the output is left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
