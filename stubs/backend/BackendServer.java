// Stand-in for the app's backend API (HostUrls host 1): a small real HTTP server on the JDK's
// com.sun.net.httpserver serving the six calls of app.net.api.ApiService with real state: SMS codes
// (printed to this console instead of sent), tourist and phone tokens, stored feedback, the version
// config and the protocol config, plus the protocol and download pages it links to.
// Start: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer (port 18080, version 1.0.0);
// once compiled, mvn -q exec:java -Dexec.mainClass=backend.BackendServer -Dexec.args="PORT VERSION".
// The app finds it through the system property app.api.host.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    public static final int DEFAULT_PORT = 18080;
    private static final String API = "/ntyyap/agmbrv/";

    /** One request as the server saw it: path, query params and headers (lower-case names). */
    public static class Seen {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;

        Seen(String path, Map<String, String> query, Map<String, String> headers) {
            this.path = path;
            this.query = query;
            this.headers = headers;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, String> phoneTokens = new HashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final List<Seen> requests = new ArrayList<>();
    private volatile JsonObject versionInfo;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        setVersion("1.0.0", "修复了一些已知问题", "0");
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 1) backend.setVersion(args[1], "新版本 " + args[1], "0");
        System.out.println("Backend stand-in at " + backend.baseUrl() + ", version " + backend.versionInfo.get("versionId").getAsString());
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The version the config answers with; its download link is a page this server serves. */
    public void setVersion(String versionId, String versionBody, String mustUpdate) {
        JsonObject info = new JsonObject();
        info.addProperty("versionId", versionId);
        info.addProperty("versionBody", versionBody);
        info.addProperty("mustUpdate", mustUpdate);
        info.addProperty("downloadUrl", "pages/download.html");
        versionInfo = info;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<Seen> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        String body = readBody(exchange.getRequestBody());
        try {
            if (path.startsWith("/pages/")) {
                page(exchange, path.substring("/pages/".length()));
                return;
            }
            synchronized (this) {
                requests.add(new Seen(path, query, headers));
            }
            JsonObject reply;
            switch (path.startsWith(API) ? path.substring(API.length()) : path) {
                case "user/sendAuthSms.json": reply = sendAuthSms(query); break;
                case "user/phoneLoginAccount.json": reply = phoneLogin(query, headers); break;
                case "user/touristsRegisterOrGetInfo.json": reply = touristLogin(headers, body); break;
                case "feedback/add.json": reply = addFeedback(body); break;
                case "configInfo/list.json": reply = configInfo(body); break;
                case "protocol/config/getConfig.json": reply = protocolConfig(); break;
                default: reply = result(404, "接口不存在", null);
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply));
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result(500, "服务器错误：" + e, null)));
        }
    }

    private synchronized JsonObject sendAuthSms(Map<String, String> query) {
        String phone = query.get("phoneNumber");
        if (phone == null || !phone.matches("1\\d{10}")) return result(400, "手机号码格式错误", null);
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] code for " + phone + ": " + code);
        return result(200, "短信发送成功", null);
    }

    private synchronized JsonObject phoneLogin(Map<String, String> query, Map<String, String> headers) {
        String token = headers.containsKey("token") ? headers.get("token") : query.get("token");
        if (token == null || !tokens.contains(token)) return result(401, "token过期，请重新获取", null);
        String phone = query.get("phoneNumber");
        String code = query.get("code");
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return result(400, "验证码错误或已失效", null);
        }
        smsCodes.remove(phone);
        String userToken = phoneTokens.computeIfAbsent(phone, p -> newToken());
        return result(200, "登录成功", tokenData(userToken));
    }

    private synchronized JsonObject touristLogin(Map<String, String> headers, String body) {
        String device = headers.get("reqimei");
        if (device == null || device.isEmpty()) return result(400, "设备号不能为空", null);
        return result(200, "成功", tokenData(deviceTokens.computeIfAbsent(device, d -> newToken())));
    }

    private synchronized JsonObject addFeedback(String body) {
        JsonObject feedback = gson.fromJson(body, JsonObject.class);
        if (feedback == null || text(feedback, "content").isEmpty() || text(feedback, "contactInformation").isEmpty()) {
            return result(400, "反馈内容或者联系方式不能为空", null);
        }
        feedbacks.add(feedback);
        System.out.println("[feedback] " + feedback);
        return result(200, "成功", gson.toJsonTree("反馈提交成功，感谢您的宝贵意见"));
    }

    private JsonObject configInfo(String body) {
        JsonObject request = gson.fromJson(body, JsonObject.class);
        String key = request == null ? "" : text(request, "configKey");
        if (!"version_message_info".equals(key)) return result(404, "配置不存在：" + key, null);
        JsonObject item = new JsonObject();
        item.addProperty("appSource", text(request, "appSource"));
        item.addProperty("channelName", text(request, "channelName"));
        item.addProperty("configKey", key);
        item.addProperty("configValue", gson.toJson(versionInfoWithHost()));
        item.addProperty("status", 1);
        return result(200, "成功", item);
    }

    private JsonObject versionInfoWithHost() {
        JsonObject info = versionInfo.deepCopy();
        info.addProperty("downloadUrl", baseUrl() + info.get("downloadUrl").getAsString());
        return info;
    }

    private JsonObject protocolConfig() {
        List<JsonObject> list = new ArrayList<>();
        for (int type : new int[]{1, 2, 7, 8}) {
            JsonObject item = new JsonObject();
            item.addProperty("appSource", "wxwnykq");
            item.addProperty("protocolType", type);
            item.addProperty("protocolUrl", baseUrl() + "pages/protocol/" + type + ".html");
            list.add(item);
        }
        return result(200, "成功", gson.toJsonTree(list));
    }

    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("protocol/1.html", "隐私协议");
        PAGES.put("protocol/2.html", "用户协议");
        PAGES.put("protocol/7.html", "第三方SDK列表");
        PAGES.put("protocol/8.html", "收集个人信息明示清单");
        PAGES.put("download.html", "下载最新版本");
    }

    private void page(HttpExchange exchange, String name) throws IOException {
        String title = PAGES.get(name);
        if (title == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
            + title + "</title></head><body><h1>" + title + "</h1><p>" + title + "（后端替身提供的页面）</p></body></html>");
    }

    private String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    private JsonObject tokenData(String token) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return data;
    }

    private JsonObject result(int code, String message, com.google.gson.JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString().trim() : "";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return Collections.unmodifiableMap(params);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return Collections.unmodifiableMap(params);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
