// Stand-in for the HighGame account, pay and log server (a sign-in and billing service that is
// not rebuilt here): in memory, on localhost:8090, where Location.getLocationService() and
// Constants.DATA_COUNT point. It checks each request's sign, answers the account, pay and log
// calls the app makes, and prints each request it takes.
package com.ixratra.highgame.host;

import com.hg.i18n.ad.library.util.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    public static final int PORT = 8090;
    /** The app's HIGH_APPKEY, which the server shares with it. */
    static final String APP_KEY = "hgkey-local-stand-in";
    static final String BASE = "http://localhost:" + PORT;

    public static class Account {
        public String name;
        public String password;
        public String userId;
        public int type;
    }

    public static class Order {
        public String productId;
        public String money;
        public boolean delivered;
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Order> orders = new HashMap<>();
    /** Each log the endpoint took: {type, data}. */
    public final List<String[]> events = new ArrayList<>();
    private int nextId = 1000;
    private HttpServer http;

    public StandInServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<String> eventTypes() {
        List<String> types = new ArrayList<>();
        for (String[] e : events) {
            types.add(e[0]);
        }
        return types;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("[server] " + path + " " + form);
        String answer;
        try {
            synchronized (this) {
                JSONObject json = answer(path, form);
                answer = json == null ? null : json.toString();
            }
        } catch (JSONException | RuntimeException e) {
            answer = "{\"code\":1,\"msg\":\"bad request\"}";
        }
        System.out.println("[server] -> " + answer);
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        if (path.equals("/datacount")) {
            if (!md5(form.get("time") + form.get("type") + Constants.key).equals(form.get("sign"))) {
                return fail(1, "sign error");
            }
            events.add(new String[] {form.get("type"), form.get("data")});
            return new JSONObject().put("code", 0);
        }
        if (!path.startsWith("/userapi/")) {
            return null;
        }
        if (!signOf(form).equals(form.get("sign"))) {
            return fail(1, "sign error");
        }
        JSONObject user = new JSONObject(form.get("user_data"));
        switch (path) {
            case "/userapi/user/login": {
                Account a = accounts.get(user.getString("user_name"));
                if (a == null) {
                    return fail(1, "account does not exist");
                }
                if (!a.password.equals(user.getString("password"))) {
                    return fail(10020, "wrong password");
                }
                return loggedIn(a);
            }
            case "/userapi/user/openLogin": {
                Account a = accounts.get(user.getString("user_name"));
                if (a == null) {
                    a = create(user.getString("user_name"), "", user.getInt("flag") == 2 ? 2 : 1);
                }
                return loggedIn(a);
            }
            case "/userapi/user/register":
                if (accounts.containsKey(user.getString("user_name"))) {
                    return fail(1, "this account is already registered");
                }
                return loggedIn(create(user.getString("user_name"), user.getString("password"), 1));
            case "/userapi/user/forgetPwd":
                if (!accounts.containsKey(user.getString("user_name"))) {
                    return fail(1, "account does not exist");
                }
                return new JSONObject().put("code", 0).put("msg", "e-mail sent");
            case "/userapi/user/guestBind": {
                String email = user.getString("user_name");
                if (accounts.containsKey(email)) {
                    return fail(1005, "e-mail already bound").put("account", email);
                }
                Account guest = accounts.get(user.getString("login_id"));
                if (guest == null || guest.type != 2) {
                    return fail(1, "no such guest");
                }
                accounts.remove(guest.name);
                guest.name = email;
                guest.password = user.getString("password");
                guest.type = 1;
                accounts.put(email, guest);
                return new JSONObject().put("code", 0).put("content", new JSONObject()
                        .put("user_id", guest.userId).put("type", 1).put("authorizecode", token()));
            }
            case "/userapi/payTotal/getPayChannels":
                return new JSONObject().put("code", 0).put("content", new JSONArray()
                        .put(new JSONObject().put("name", "GOOGLE PLAY").put("pay_type", 1).put("status", 1))
                        .put(new JSONObject().put("name", "WEB PAY").put("pay_type", 2).put("status", 1)
                                .put("url", BASE + "/userapi/payTotalView/webPay")));
            case "/userapi/payTotal/makeOrder": {
                JSONObject orderData = new JSONObject(form.get("order_data"));
                Order o = new Order();
                o.productId = orderData.getString("product_id");
                o.money = orderData.getString("total_fee");
                String tradeNo = "HG" + (nextId++);
                orders.put(tradeNo, o);
                return new JSONObject().put("code", 0).put("content", new JSONObject().put("hg_trade_no", tradeNo));
            }
            case "/userapi/payTotal/googleWalletPay":
            case "/userapi/payTotal/googleWalletRepay": {
                String orderSn = form.get("sdk_order_id");
                Order o = orders.get(orderSn);
                JSONObject purchase = new JSONObject(new JSONObject(form.get("google_data")).getString("google_wallet_data"));
                String payload = new String(Base64.getDecoder().decode(purchase.getString("developerPayload")), StandardCharsets.UTF_8);
                if (o == null || !payload.equals(orderSn) || !purchase.getString("productId").equals(o.productId)) {
                    return fail(1, "the purchase does not match an order");
                }
                if (o.delivered) {
                    return path.endsWith("Repay") ? fail(2, "order already delivered") : fail(1, "order already paid");
                }
                o.delivered = true;
                return new JSONObject().put("code", 0).put("content", new JSONObject()
                        .put("money", o.money).put("product_id", o.productId).put("order_sn", orderSn));
            }
            default:
                return null;
        }
    }

    private Account create(String name, String password, int type) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.type = type;
        a.userId = String.valueOf(nextId++);
        accounts.put(name, a);
        return a;
    }

    private JSONObject loggedIn(Account a) throws JSONException {
        return new JSONObject().put("code", 0).put("content", new JSONObject()
                .put("user_id", a.userId).put("user_name", a.name).put("type", a.type).put("authorize_code", token()));
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** md5 of every field but the sign, with hg_sign = the app key, key-sorted and URL-encoded. */
    static String signOf(Map<String, String> form) {
        TreeMap<String, String> sorted = new TreeMap<>(form);
        sorted.remove("sign");
        sorted.put("hg_sign", APP_KEY);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return md5(sb.toString());
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
