// Stand-in for the game platform's server (the api host and the stats host of ApiUrls), for the
// start example and the tests: an HTTP server on 127.0.0.1 on a free port, answering each path the
// SDK calls in the JSON shapes ResponseHandler reads, from in-memory state. It keeps accounts (by
// email, phone, device id or third-party id) with their encoded passwords and tokens, SMS codes
// (sent to an outbox a test can read), orders, push tokens, and every statistics report, crash
// upload and push receipt it received.
package com.melretec.ossdk.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    /** The key the SDK encodes statistics reports with. */
    private static final String TRANSDATA_KEY = "YOUR_TRANSDATA_KEY";

    /**
     * The settings the init and float-config answers carry; change them before the SDK asks.
     * logon lists the login types offered (1 guest, 101 Google, 102 Facebook, 2 platform account);
     * phonecode is "code name" pairs separated by commas; faq_url empty leaves the FAQ out.
     */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Paths answered with a system error (-1003) while they are here, such as the init path. */
    public final Set<String> refusedPaths = ConcurrentHashMap.newKeySet();
    /** Paths answered with HTTP status 500 while they are here. */
    public final Set<String> brokenPaths = ConcurrentHashMap.newKeySet();

    /** Decoded statistics reports, in the order they arrived. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** Uploaded crash texts. */
    public final List<String> crashUploads = new CopyOnWriteArrayList<>();
    /** Push tokens sent, and push receipts as their message ids. */
    public final List<String> pushTokens = new CopyOnWriteArrayList<>();
    public final List<String> pushReceipts = new CopyOnWriteArrayList<>();
    /** Password-reset mails sent, by address. */
    public final List<String> resetMails = new CopyOnWriteArrayList<>();
    /** Orders by order id. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100000);
    private final Random random = new Random();
    private HttpServer http;

    private static class Account {
        String userId, token, email = "", phoneCode = "", mobile = "", password = "", userType;
        String key;
        int unionId;
        boolean isNew = true;
    }

    private static class SmsCode {
        String phoneCode, mobile, code;
        boolean used;
    }

    /** Thrown by a handler to answer with an error code. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public PlatformServer() {
        settings.put("http_dns", "1");
        settings.put("agreement_state", "1");
        settings.put("agreement_url", "https://www.gamestudio.example/agreement.html");
        settings.put("floating", "1");
        settings.put("bindtips", "1");
        settings.put("mobile", "1");
        settings.put("password", "1");
        settings.put("phonecode", "+886 Taiwan,+852 Hong Kong,+65 Singapore");
        settings.put("logon", "1,101,102,2");
        settings.put("google_client_id", "stand-in-client-id");
        settings.put("google_public_key", "stand-in-public-key");
        settings.put("faq_url", "https://faq.gamestudio.example/");
    }

    public PlatformServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "platform-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL of both hosts, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Adds an email account with its password as the SDK sends it; returns its user id. */
    public String addEmailAccount(String email, String encodedPassword) {
        return addAccount("email:" + email, email, "", "", encodedPassword);
    }

    /** Adds a phone account with its password as the SDK sends it; returns its user id. */
    public String addPhoneAccount(String phoneCode, String mobile, String encodedPassword) {
        return addAccount("phone:" + phoneCode + mobile, "", phoneCode, mobile, encodedPassword);
    }

    private String addAccount(String key, String email, String phoneCode, String mobile, String encodedPassword) {
        try {
            Account account = newAccount(key, "1");
            account.email = email;
            account.phoneCode = phoneCode;
            account.mobile = mobile;
            account.password = encodedPassword;
            return account.userId;
        } catch (Refusal refusal) {
            throw new IllegalStateException(refusal.getMessage());
        }
    }

    /** The last SMS code sent to the number. */
    public String smsSentTo(String phoneCode, String mobile) {
        return smsOutbox.get(phoneCode + mobile);
    }

    /** The statistics reports of one event id. */
    public List<Map<String, String>> reportsOf(String evt) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> report : reports) {
            if (evt.equals(report.get("evt"))) found.add(report);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (brokenPaths.contains(path)) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        JSONObject answer;
        try {
            answer = new JSONObject().put("code", 1).put("message", "ok").put("data", answer(path, params));
        } catch (Refusal refusal) {
            answer = json("code", refusal.code, "message", refusal.getMessage());
        } catch (JSONException e) {
            answer = json("code", -1003, "message", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Refusal, JSONException {
        if (refusedPaths.contains(path)) throw new Refusal(-1003, "system error");
        switch (path) {
            case "client/sdk/v3/init":
                return init();
            case "client/sdk/v3/floating":
                return settings.get("faq_url").isEmpty() ? new JSONObject() : json("faq", json("url", settings.get("faq_url")));
            case "user/sdk/v3/reg":
                return register(p);
            case "user/sdk/v3/login":
                return login(p);
            case "user/sdk/v3/auth_login":
                return authLogin(p);
            case "user/sdk/v3/quick_login":
                return quickLogin(p);
            case "user/sdk/v3/cklogin":
                return checkLogin(p);
            case "user/sdk/v3/pwd_reset":
                return resetPassword(p);
            case "user/sdk/v3/sms_code_send":
                return sendSms(p);
            case "user/sdk/v3/sms_code_verify":
                checkSms(p, false);
                return json("code", 1);
            case "user/sdk/v3/mobile":
                return registerPhone(p);
            case "user/sdk/v3/pwd_reset_mobile":
                return resetPhonePassword(p);
            case "pay/sdk/v3/order":
                return createOrder(p);
            case "pay/sdk/v3/notify":
                return verify(p);
            case "client/sdk/v3/fcmtoken":
                pushTokens.add(p.get("token"));
                return new JSONObject();
            case "client/sdk/v3/fcmreceived":
                pushReceipts.add(p.get("message_id"));
                return new JSONObject();
            case "tj/sdk/v3/client":
                if (p.containsKey("transdata")) {
                    reports.add(Collections.unmodifiableMap(parseForm(decodeTransdata(p.get("transdata")))));
                } else {
                    crashUploads.add(p.get("content"));
                }
                return new JSONObject();
            default:
                throw new Refusal(-1024, "no such api: " + path);
        }
    }

    private JSONObject init() throws JSONException {
        JSONArray phoneCodes = new JSONArray();
        for (String pair : settings.get("phonecode").split(",")) {
            String[] codeName = pair.trim().split(" ", 2);
            phoneCodes.put(json("code", codeName[0], "name", codeName.length > 1 ? codeName[1] : ""));
        }
        JSONArray logon = new JSONArray();
        for (String type : settings.get("logon").split(",")) {
            if (!type.trim().isEmpty()) logon.put(Integer.parseInt(type.trim()));
        }
        return json("api_domain", baseUrl(), "tj_domain", baseUrl(), "http_dns", settings.get("http_dns"),
                "agreement", json("state", settings.get("agreement_state"), "url", settings.get("agreement_url")),
                "floating", settings.get("floating"), "bindtips", settings.get("bindtips"),
                "mobile", settings.get("mobile"), "password", settings.get("password"), "autologin", "1",
                "phonecode", phoneCodes, "logon", logon, "fcmreceived_wait", 300,
                "developer_platform", json("google", json("client_id", settings.get("google_client_id"),
                        "public_key", settings.get("google_public_key"))));
    }

    private JSONObject register(Map<String, String> p) throws Refusal, JSONException {
        String email = p.getOrDefault("email", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal(-2301, "email illegal");
        Account account = newAccount("email:" + email, "1");
        account.email = email;
        account.password = p.getOrDefault("password", "");
        return accountJson(account);
    }

    private JSONObject login(Map<String, String> p) throws Refusal, JSONException {
        boolean byEmail = p.containsKey("email");
        Account account = accounts.get(byEmail ? "email:" + p.get("email") : "phone:" + p.get("phone_code") + p.get("mobile"));
        if (account == null) {
            throw byEmail ? new Refusal(-2303, "email not exist") : new Refusal(-3003, "phone unregistered");
        }
        if (!account.password.equals(p.get("password"))) throw new Refusal(-2213, "password incorrect");
        account.token = UUID.randomUUID().toString();
        account.isNew = false;
        return accountJson(account);
    }

    private JSONObject authLogin(Map<String, String> p) throws Refusal, JSONException {
        Map<String, String> auth = parseForm(p.get("auth"));
        String id = "101".equals(p.get("auth_id")) ? auth.get("id") : auth.get("userid");
        String token = "101".equals(p.get("auth_id")) ? auth.get("idToken") : auth.get("token");
        if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
            throw new Refusal(-2503, "auth base params empty");
        }
        String key = "auth:" + p.get("auth_id") + ":" + id;
        Account account = accounts.get(key);
        if (account == null) {
            account = newAccount(key, "2");
        } else {
            account.token = UUID.randomUUID().toString();
            account.isNew = false;
        }
        return accountJson(account);
    }

    private JSONObject quickLogin(Map<String, String> p) throws Refusal, JSONException {
        String puid = p.getOrDefault("puid", "");
        if (puid.isEmpty()) throw new Refusal(-1011, "base param empty");
        Account account = accounts.get("device:" + puid);
        if (account == null) {
            account = newAccount("device:" + puid, "0");
        } else {
            account.token = UUID.randomUUID().toString();
            account.isNew = false;
        }
        return accountJson(account);
    }

    private JSONObject checkLogin(Map<String, String> p) throws Refusal, JSONException {
        Account account = byUserId(p.get("userid"));
        if (!account.token.equals(p.get("token"))) throw new Refusal(-2209, "token invalid");
        account.isNew = false;
        return accountJson(account);
    }

    private JSONObject resetPassword(Map<String, String> p) throws Refusal, JSONException {
        String email = p.getOrDefault("email", "");
        if (!accounts.containsKey("email:" + email)) throw new Refusal(-2303, "email not registered");
        resetMails.add(email);
        return json("code", 1);
    }

    private JSONObject sendSms(Map<String, String> p) throws Refusal, JSONException {
        String phoneCode = p.getOrDefault("phone_code", "");
        String mobile = p.getOrDefault("mobile", "");
        if (!(settings.get("phonecode") + ",").contains(phoneCode + " ")) throw new Refusal(-3001, "area code invalid");
        if (!mobile.matches("\\d{5,15}")) throw new Refusal(-3010, "phone number error");
        boolean registered = accounts.containsKey("phone:" + phoneCode + mobile);
        if ("1".equals(p.get("apitype")) && registered) throw new Refusal(-3002, "phone registered");
        if ("2".equals(p.get("apitype")) && !registered) throw new Refusal(-3003, "phone unregistered");
        SmsCode sms = new SmsCode();
        sms.phoneCode = phoneCode;
        sms.mobile = mobile;
        sms.code = String.format("%06d", random.nextInt(1000000));
        String serial = UUID.randomUUID().toString();
        smsCodes.put(serial, sms);
        smsOutbox.put(phoneCode + mobile, sms.code);
        return json("serial", serial);
    }

    /** Checks the SMS code of a serial; using it marks it used. */
    private void checkSms(Map<String, String> p, boolean use) throws Refusal {
        SmsCode sms = smsCodes.get(p.getOrDefault("serial", ""));
        if (sms == null || !sms.phoneCode.equals(p.get("phone_code")) || !sms.mobile.equals(p.get("mobile"))) {
            throw new Refusal(-2901, "no sms code sent");
        }
        if (sms.used) throw new Refusal(-2905, "sms code used");
        if (!sms.code.equals(p.get("smscode"))) throw new Refusal(-2903, "sms code invalid");
        sms.used = use;
    }

    private JSONObject registerPhone(Map<String, String> p) throws Refusal, JSONException {
        checkSms(p, true);
        Account account = newAccount("phone:" + p.get("phone_code") + p.get("mobile"), "1");
        account.phoneCode = p.get("phone_code");
        account.mobile = p.get("mobile");
        account.password = p.getOrDefault("password", "");
        return accountJson(account);
    }

    private JSONObject resetPhonePassword(Map<String, String> p) throws Refusal, JSONException {
        Account account = accounts.get("phone:" + p.get("phone_code") + p.get("mobile"));
        if (account == null) throw new Refusal(-3003, "phone unregistered");
        checkSms(p, true);
        account.password = p.getOrDefault("password", "");
        return json("code", 1);
    }

    private JSONObject createOrder(Map<String, String> p) throws Refusal, JSONException {
        byUserId(p.get("userid"));
        if (p.getOrDefault("goods_id", "").isEmpty()) throw new Refusal(-2713, "goods id empty");
        String oid = "OS" + ids.incrementAndGet();
        Map<String, String> order = new LinkedHashMap<>(p);
        order.remove("sign");
        order.put("status", "created");
        orders.put(oid, order);
        return json("oid", oid, "goods_id", p.get("goods_id"));
    }

    private JSONObject verify(Map<String, String> p) throws Refusal, JSONException {
        Map<String, String> order = orders.get(p.getOrDefault("oid", ""));
        if (order == null) throw new Refusal(-2702, "order not exist");
        if ("paid".equals(order.get("status"))) throw new Refusal(-2705, "order paid already");
        JSONObject purchase = new JSONObject(new JSONObject(p.get("receipt_data")).getString("purchaseData"));
        if (!order.get("goods_id").equals(purchase.optString("productId"))) throw new Refusal(-2713, "goods id does not match");
        order.put("status", "paid");
        order.put("purchase_order_id", purchase.optString("orderId"));
        return json("code", 1);
    }

    private Account newAccount(String key, String userType) throws Refusal {
        Account account = new Account();
        account.key = key;
        account.userId = String.valueOf(ids.incrementAndGet());
        account.unionId = ids.incrementAndGet();
        account.token = UUID.randomUUID().toString();
        account.userType = userType;
        if (accounts.putIfAbsent(key, account) != null) {
            throw key.startsWith("phone:") ? new Refusal(-3002, "phone registered") : new Refusal(-2302, "email exists");
        }
        return account;
    }

    private Account byUserId(String userId) throws Refusal {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) return account;
        }
        throw new Refusal(-2202, "user not exist");
    }

    private JSONObject accountJson(Account account) throws JSONException {
        return json("userid", account.userId, "token", account.token, "email", account.email,
                "email_status", account.email.isEmpty() ? "0" : "1", "nickname", "player" + account.userId,
                "utype", account.userType, "auto_login", "1", "is_new", account.isNew ? "1" : "0",
                "unionid", account.unionId, "mobile", account.mobile, "phone_code", account.phoneCode);
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Reverses the SDK's keyed encoding of a statistics report: Base64, then XOR with the key. */
    private static String decodeTransdata(String transdata) {
        byte[] bytes = Base64.decode(transdata, Base64.DEFAULT);
        byte[] key = TRANSDATA_KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
