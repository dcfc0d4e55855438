package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the feedback server, for the tests and the start: the four paths of the protocol
 * on localhost:8383, with what each user (product and productId) sent and the service's
 * undelivered messages kept in memory. The service's side is the Java methods reply and received.
 */
public class FeedbackServer {
    private static final String FAQ = "{\"ifOnline\":1,\"autoreply\":["
            + "{\"index\":\"1\",\"question\":\"怎样修改密码？\",\"reply\":\"在设置中点修改密码即可。\"},"
            + "{\"index\":\"2\",\"question\":\"转人工客服\",\"reply\":\"\"}]}";
    private static final Gson GSON = new Gson();
    private static final AtomicLong ids = new AtomicLong();
    private static final Map<String, List<Map<String, Object>>> sent = new HashMap<String, List<Map<String, Object>>>();
    private static final Map<String, List<Map<String, Object>>> queued = new HashMap<String, List<Map<String, Object>>>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", 8383), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * Queues a message from the service to that user.
     */
    public static synchronized void reply(String product, String productId, String text, String url) {
        Map<String, Object> message = message(text, false, 2);
        message.put("url", url);
        list(queued, product + "/" + productId).add(message);
    }

    /**
     * What that user sent: the parameters of each send, upload and ask, with its path.
     */
    public static synchronized List<Map<String, Object>> received(String product, String productId) {
        return new ArrayList<Map<String, Object>>(list(sent, product + "/" + productId));
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String user = params.remove("product") + "/" + params.remove("productId");
        String body = "{}";
        if (path.equals("messages")) {
            body = "{\"faq\":" + FAQ + ",\"messages\":" + GSON.toJson(list(queued, user)) + "}";
            list(queued, user).clear();
        } else if (path.equals("upload")) {
            InputStream in = exchange.getRequestBody();
            long bytes = 0;
            while (in.read() != -1) {
                bytes++;
            }
            params.put("bytes", bytes);
        } else if (path.equals("ask")) {
            body = GSON.toJson(message((String) params.get("question"), true, 1));
        } else if (!path.equals("send")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (!path.equals("messages")) {
            params.put("path", path);
            list(sent, user).add(params);
            System.out.println("FeedbackServer " + user + " " + params);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, Object> message(String text, boolean isUser, int sendStatus) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("msgId", "s" + ids.incrementAndGet());
        message.put("message", text);
        message.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        message.put("isUser", isUser);
        message.put("sendStatus", sendStatus);
        return message;
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> lists, String user) {
        if (!lists.containsKey(user)) {
            lists.put(user, new ArrayList<Map<String, Object>>());
        }
        return lists.get(user);
    }
}
