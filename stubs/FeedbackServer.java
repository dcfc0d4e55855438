/*
 * Serves HTTP on localhost port 8383 from static in-memory lists keyed by "queued " or "sent "
 * plus product/productId. The messages path returns a fixed FAQ with the queued list and then
 * empties that list. Every other path records its query parameters, body size and path. The ask
 * path also answers with the question as a user message.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the feedback server, for the tests and the start: the protocol on localhost:8383,
 * keeping in memory, per user (product/productId), what the user sent and the service's
 * undelivered messages. The service's side is the Java methods reply and received.
 */
public class FeedbackServer {
    private static final String FAQ = "{\"ifOnline\":1,\"autoreply\":["
            + "{\"index\":\"1\",\"question\":\"怎样修改密码？\",\"reply\":\"在设置中点修改密码即可。\"},"
            + "{\"index\":\"2\",\"question\":\"转人工客服\",\"reply\":\"\"}]}";
    private static final Map<String, List<Map<String, Object>>> lists = new HashMap<String, List<Map<String, Object>>>();
    private static HttpServer server;
    private static int lastId;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 8383), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.start();
        }
    }

    /** Queues a message from the service to that user. */
    public static synchronized void reply(String product, String productId, String text, String url) {
        Map<String, Object> message = message(text, false, 2);
        message.put("url", url);
        list("queued " + product + "/" + productId).add(message);
    }

    /** The parameters of each send, upload and ask of that user, with its path and body size. */
    public static synchronized List<Map<String, Object>> received(String product, String productId) {
        return new ArrayList<Map<String, Object>>(list("sent " + product + "/" + productId));
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new TreeMap<String, Object>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String user = params.remove("product") + "/" + params.remove("productId");
        Object answer = new TreeMap<String, Object>();
        if (path.equals("messages")) {
            answer = "{\"faq\":" + FAQ + ",\"messages\":" + new Gson().toJson(list("queued " + user)) + "}";
            list("queued " + user).clear();
        } else {
            InputStream in = exchange.getRequestBody();
            long bytes = 0;
            while (in.read() != -1) {
                bytes++;
            }
            params.put("bytes", bytes);
            params.put("path", path);
            list("sent " + user).add(params);
            System.out.println("FeedbackServer " + user + " " + params);
            if (path.equals("ask")) {
                answer = message((String) params.get("question"), true, 1);
            }
        }
        byte[] body = (answer instanceof String ? (String) answer : new Gson().toJson(answer)).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, Object> message(String text, boolean isUser, int sendStatus) {
        Map<String, Object> message = new TreeMap<String, Object>();
        message.put("msgId", "s" + ++lastId);
        message.put("message", text);
        message.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        message.put("isUser", isUser);
        message.put("sendStatus", sendStatus);
        return message;
    }

    private static List<Map<String, Object>> list(String name) {
        if (!lists.containsKey(name)) {
            lists.put(name, new ArrayList<Map<String, Object>>());
        }
        return lists.get(name);
    }
}
