/*
 * Stand-in for the SDK's server (host netuser.sdk.example), a game's server that this repo does not
 * hold. A small JDK HTTP server on 127.0.0.1 that answers what the SDK posts: the demo login, order
 * and notify paths and the config's product list, order, notify, query_reserve and error URLs. It
 * also answers proxied requests, so pointing the JVM's http.proxyHost/http.proxyPort at it routes
 * the SDK's requests here. Every request is kept so a run can read what the server received.
 */
package com.norvofen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkServer {
    /** The product list: game product id key to store sku. */
    public static final Map<String, String> CATALOG = new LinkedHashMap<>();

    static {
        CATALOG.put("id_5", "gem_100");
        CATALOG.put("id_6", "vip_month");
    }

    private final HttpServer server;
    private final List<String[]> requests = new ArrayList<>();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final List<String> paidOrders = new ArrayList<>();
    private int nextId = 100000;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields of each request received on path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] r : requests) {
            if (r[0].equals(path)) {
                list.add(parseForm(r[1]));
            }
        }
        return list;
    }

    public synchronized boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        synchronized (this) {
            requests.add(new String[]{path, body});
            try {
                answer = answer(path, parseForm(body));
            } catch (JSONException e) {
                answer = null;
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/user/platlogin":
                return login(form);
            case "/order/allplat":
            case "/order/create":
                return order(form);
            case "/charge_demo/notify":
                return demoNotify(form);
            case "/order/notify":
                return notify(form);
            case "/order/reserve":
                return reserve(form);
            case "/product/list":
                return productList(form);
            case "/error/post":
                return new JSONObject().put("status", 1).toString();
            default:
                return null;
        }
    }

    /** The demo accepts the names its login dialog hints at, admin0 to admin9. */
    private String login(Map<String, String> form) throws JSONException {
        String name = new JSONObject(form.getOrDefault("plat_data", "{}")).optString("user_name");
        if (!name.matches("admin[0-9]")) {
            return new JSONObject().put("status", 0).put("msg", "unknown user").toString();
        }
        String uid = users.get(name);
        if (uid == null) {
            uid = String.valueOf(++nextId);
            users.put(name, uid);
        }
        return new JSONObject().put("status", 1)
                .put("content", new JSONObject().put("uid", uid))
                .put("platform_data", new JSONObject().put("platform_uid", name)).toString();
    }

    private String order(Map<String, String> form) throws JSONException {
        String orderId = "LT" + (++nextId);
        orders.put(orderId, form);
        return new JSONObject().put("status", 1).put("orderId", orderId).toString();
    }

    private String demoNotify(Map<String, String> form) {
        String orderId = form.get("lt_orderid");
        int money;
        try {
            money = Integer.parseInt(form.get("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (orderId == null || !orders.containsKey(orderId) || money <= 0) {
            return "fail";
        }
        paidOrders.add(orderId);
        return "success";
    }

    /** A store purchase names its order somewhere in what is posted: that order is marked paid. */
    private String notify(Map<String, String> form) {
        for (String orderId : orders.keySet()) {
            for (String value : form.values()) {
                if (value.contains(orderId)) {
                    paidOrders.add(orderId);
                    return "success";
                }
            }
        }
        return "fail";
    }

    private String reserve(Map<String, String> form) throws JSONException {
        String orderId = form.containsKey("orderid") ? form.get("orderid") : form.get("orderId");
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            return new JSONObject().put("status", 0).toString();
        }
        return new JSONObject().put("status", 1).put("reserve", order.getOrDefault("reserve", "")).toString();
    }

    private String productList(Map<String, String> form) throws JSONException {
        if (form.getOrDefault("platType", "").isEmpty()) {
            return new JSONObject().put("status", 0).put("msg", "no platType").toString();
        }
        return new JSONObject().put("status", 1).put("product_list", new JSONObject(CATALOG)).toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
