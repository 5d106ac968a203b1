/*
 * Stand-in for the app's backend at http://api.example and http://sos.example, which can't be
 * had here. A small HTTP server on 127.0.0.1 that keeps accounts, codes, contacts and SOS
 * messages in memory and answers in the app's envelope {success, message, data}. The tests
 * start it and point the JVM's HTTP proxy (http.proxyHost, http.proxyPort) at it, so the app's
 * own URLs reach it unchanged.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend {
    /** The roles that a user's contacts can have: id, name. */
    private static final String[][] ROLES = {{"1", "老人"}, {"2", "儿童"}, {"3", "女性"}};
    private static Backend instance;

    private final Map<String, Account> accountsByUid = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String[]> versions = new ArrayList<>();
    /** Each SOS message sent: phone, wmid, position. */
    public final List<String[]> sosMessages = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** While set, each request is dropped unanswered, as when the network fails. */
    public volatile boolean down;
    private int nextId = 1;

    private static class Account {
        String uid, uname, phone, password, identity = "";
        List<String> oauthIds = new ArrayList<>();
        List<JsonObject> contacts = new ArrayList<>();
    }

    /** Starts the server once for this JVM and points the HTTP proxy at it. */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            instance = new Backend();
            instance.release("1.0", "http://api.example/download/istrooprecognize-1.0.apk");
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", instance::handle);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        return instance;
    }

    /** Publishes a new version, which becomes the newest. */
    public synchronized void release(String versionName, String downloadUrl) {
        versions.add(new String[]{versionName, downloadUrl});
    }

    /** The last code sent to this mobile, as the SMS would bring it. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), query, body);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, Map<String, String> q, JsonObject body) {
        String mobile = q.get("mobile");
        Account account = mobile == null ? null : byPhone(mobile);
        switch (path.replaceAll("/+$", "")) {
            case "/app/mobileCodeSend":
                if (account != null && !"binding".equals(q.get("type"))) {
                    return fail("该手机号已注册");
                }
                return ok(sendCode(mobile));
            case "/app/forgetPass":
                return account == null ? fail("该手机号未注册") : ok(sendCode(mobile));
            case "/app/validatecode":
                return codeMatches(q) ? ok("验证成功") : fail("验证码错误");
            case "/app/reg": {
                if (!codeMatches(q)) {
                    return fail("验证码错误");
                }
                if (account != null) {
                    return fail("该手机号已注册");
                }
                codes.remove(mobile);
                return ok(session(createAccount(mobile, q.get("password"))));
            }
            case "/app/resetPass":
                if (!codeMatches(q)) {
                    return fail("验证码错误");
                }
                if (account == null) {
                    return fail("该手机号未注册");
                }
                codes.remove(mobile);
                account.password = q.get("password");
                return ok(mobile);
            case "/app/binding": {
                if (!codeMatches(q)) {
                    return fail("验证码错误");
                }
                codes.remove(mobile);
                if (account == null) {
                    account = createAccount(mobile, q.get("password"));
                }
                account.oauthIds.add(q.get("id"));
                JsonObject data = new JsonObject();
                data.add("userinfo", userinfo(account));
                return ok(data);
            }
            case "/app/login":
                return login(q.get("user"), q.get("password"));
            case "/Mobile/Android": {
                String[] newest = versions.get(versions.size() - 1);
                JsonObject data = new JsonObject();
                data.addProperty("versionName", newest[0]);
                data.addProperty("downloadUrl", newest[1]);
                return ok(data);
            }
            case "/pub/getmodel": {
                JsonArray roles = new JsonArray();
                for (String[] role : ROLES) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", role[0]);
                    item.addProperty("name", role[1]);
                    roles.add(item);
                }
                return ok(roles);
            }
            case "/pub/getLiaison":
                return getLiaison(accountsByUid.get(q.get("uid")));
            case "/pub/addLiaison":
                return body == null ? fail("请用POST提交") : addLiaison(body);
            case "/pub/smssend":
                return smsSend(accountsByUid.get(q.get("uid")), q.get("wmid"), q.get("position"));
            default:
                return fail("没有这个接口: " + path);
        }
    }

    private JsonObject login(String user, String password) {
        for (Account account : accountsByUid.values()) {
            if ((account.phone.equals(user) || account.uname.equals(user)) && account.password.equals(password)) {
                JsonObject data = session(account);
                JsonArray oauth = new JsonArray();
                for (String oauthId : account.oauthIds) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", account.uid);
                    item.addProperty("oauth_id", oauthId);
                    item.addProperty("oauth_type", "mob");
                    oauth.add(item);
                }
                data.add("oauth", oauth);
                return ok(data);
            }
        }
        return fail("用户名或密码错误");
    }

    private JsonObject getLiaison(Account account) {
        if (account == null) {
            return fail("用户不存在");
        }
        JsonObject data = new JsonObject();
        String identity = "";
        for (String[] role : ROLES) {
            if (role[0].equals(account.identity)) {
                identity = role[1];
            }
        }
        data.addProperty("identity", identity);
        JsonArray contacts = new JsonArray();
        account.contacts.forEach(contacts::add);
        data.add("data", contacts);
        return ok(data);
    }

    private JsonObject addLiaison(JsonObject body) {
        Account account = body.has("uid") ? accountsByUid.get(body.get("uid").getAsString()) : null;
        if (account == null) {
            return fail("用户不存在");
        }
        List<JsonObject> contacts = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("data")) {
            JsonObject contact = element.getAsJsonObject().deepCopy();
            if (!contact.has("id") || contact.get("id").getAsString().isEmpty()) {
                contact.addProperty("id", String.valueOf(nextId++));
            }
            contacts.add(contact);
        }
        account.identity = body.has("identity") ? body.get("identity").getAsString() : "";
        account.contacts = contacts;
        return ok(contacts.size());
    }

    private JsonObject smsSend(Account account, String wmid, String position) {
        if (account == null) {
            return fail("用户不存在");
        }
        if (account.contacts.isEmpty()) {
            return fail("请先添加紧急联系人");
        }
        for (JsonObject contact : account.contacts) {
            sosMessages.add(new String[]{contact.get("phone").getAsString(), wmid, position});
        }
        return ok(account.contacts.size());
    }

    private Account byPhone(String mobile) {
        for (Account account : accountsByUid.values()) {
            if (account.phone.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    private Account createAccount(String mobile, String password) {
        Account account = new Account();
        account.uid = String.valueOf(nextId++);
        account.uname = "user" + account.uid;
        account.phone = mobile;
        account.password = password;
        accountsByUid.put(account.uid, account);
        return account;
    }

    private String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        return code;
    }

    private boolean codeMatches(Map<String, String> q) {
        String code = codes.get(q.get("mobile"));
        return code != null && code.equals(q.get("code"));
    }

    /** What a login or a registration answers: the user and a new token. */
    private static JsonObject session(Account account) {
        JsonObject data = new JsonObject();
        data.add("userinfo", userinfo(account));
        data.addProperty("token", UUID.randomUUID().toString());
        return data;
    }

    private static JsonObject userinfo(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", account.uid);
        info.addProperty("uname", account.uname);
        info.addProperty("avater", "");
        info.addProperty("phone", account.phone);
        return info;
    }

    private static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "数据请求成功");
        answer.add("data", new Gson().toJsonTree(data));
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }
}
