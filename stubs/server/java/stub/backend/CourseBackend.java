/*
 * Stand-in for the course backend, which cannot be reached from here. It serves the calls the app
 * makes, over http (port 80) and https (port 443, self-signed certificate made by the build), from
 * the data in stubs/server/backend-data.json; stubs/hosts points the app's hosts at this machine.
 * Replies are {"Code","Msg","Data"}; Code "0" is success. SMS codes are "sent" by printing them.
 * Run by hand: see README.md.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CourseBackend {

    public static final String DATA_FILE = "stubs/server/backend-data.json";
    public static final String KEY_STORE = "target/stub-certs/server.p12";
    private static final int MEDIA_SIZE = 256 * 1024;

    private static CourseBackend running;

    private final JsonObject data;
    /** The last code sent to each phone. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private HttpsServer https;
    private volatile boolean down;
    /** Paths called over plain http, where what was sent could be read on the way. */
    private final Set<String> plainCalls = ConcurrentHashMap.newKeySet();

    public CourseBackend(JsonObject data) {
        this.data = data;
    }

    /** Starts the backend on ports 80 and 443 once; later calls return the running one. */
    public static synchronized CourseBackend startOnce() throws Exception {
        if (running == null) {
            CourseBackend backend = new CourseBackend(readData());
            backend.start(80, 443);
            running = backend;
        }
        return running;
    }

    public static JsonObject readData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("course backend stand-in serving on ports 80 and 443; Ctrl-C stops it");
    }

    public void start(int httpPort, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** The data the backend serves; changes show in the next replies. */
    public JsonObject data() {
        return data;
    }

    /** While down, every call is answered 503, as by a backend that is out of service. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The last SMS code sent to a phone, as printed in the log. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Whether this path was ever called over plain http. */
    public boolean calledInPlain(String path) {
        return plainCalls.contains(path.toLowerCase());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!(exchange instanceof HttpsExchange)) {
                plainCalls.add(path.toLowerCase());
            }
            Map<String, String> form = readForm(exchange);
            if (down) {
                send(exchange, 503, "text/plain", "service unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (path.toLowerCase()) {
                case "/studentcenter/userlogin.asmx/loginganban":
                    reply(exchange, login(form));
                    break;
                case "/studentcenter/usercourse.asmx/getuserphonecode":
                    reply(exchange, sendSmsCode(form));
                    break;
                case "/studentcenter/userlogin.asmx/studentloginbymobilenumber":
                    reply(exchange, smsLogin(form));
                    break;
                case "/studentcenter/usercourse.asmx/userlessioncoursegaiban":
                    reply(exchange, courses(form));
                    break;
                case "/studentcenter/usercourse.asmx/usercourseimg":
                    reply(exchange, result("0", "成功", data.getAsJsonArray("banners")));
                    break;
                case "/studentcenter/usercourse.asmx/userlessoncoursechaptergaiban":
                    reply(exchange, chapters(form));
                    break;
                case "/studentcenter/userlogin.asmx/info":
                    reply(exchange, info(form));
                    break;
                case "/ws_student_questions.asmx/updatestudent_userpassword":
                    reply(exchange, changePassword(form));
                    break;
                case "/checkuser.asmx/isupdateversionandroidkjkt":
                    reply(exchange, checkVersion(form));
                    break;
                default:
                    serveFile(exchange, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject login(Map<String, String> form) {
        if (!keyMatches(form.get("Key"), md5(salt("login")))) {
            return keyError();
        }
        if (isEmpty(form.get("UserName")) || isEmpty(form.get("UserPassword"))) {
            return result("1004", "用户名或者密码为空！", null);
        }
        JsonObject user = findUser("UserName", form.get("UserName"));
        if (user == null || !user.get("Password").getAsString().equals(form.get("UserPassword"))) {
            return result("1002", "用户名或密码错误", null);
        }
        return sessionOf(user);
    }

    private JsonObject sendSmsCode(Map<String, String> form) {
        String phone = form.get("phoneNumber");
        String expected = md5(form.get("Identification") + phone + md5(salt("login")));
        if (!keyMatches(form.get("Key"), expected)) {
            return keyError();
        }
        if (findUser("Phone", phone) == null) {
            return result("1008", "该手机号未注册", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 验证码 " + code);
        return result("0", "发送成功", null);
    }

    private JsonObject smsLogin(Map<String, String> form) {
        JsonObject login = JsonParser.parseString(form.get("JSONParameter")).getAsJsonObject();
        String phone = login.get("PhoneNumber").getAsString();
        String code = login.get("PhoneCode").getAsString();
        String expected = md5(login.get("Identification").getAsString() + code + md5(salt("sign")));
        if (!keyMatches(login.get("Key").getAsString(), expected)) {
            return keyError();
        }
        JsonObject user = findUser("Phone", phone);
        if (user == null || !code.equals(smsCodes.get(phone))) {
            return result("1002", "验证码错误", null);
        }
        smsCodes.remove(phone);
        return sessionOf(user);
    }

    private JsonObject courses(Map<String, String> form) {
        if (!keyMatches(form.get("Key"), md5(salt("login")))) {
            return keyError();
        }
        JsonObject user = findUser("S_ID", form.get("UserID"));
        if (user == null) {
            return result("1008", "学员信息不存在！", null);
        }
        JsonArray classes = new JsonArray();
        for (JsonElement name : user.getAsJsonArray("Classes")) {
            for (JsonElement courseClass : data.getAsJsonArray("classes")) {
                if (courseClass.getAsJsonObject().get("CourseClassName").equals(name)) {
                    classes.add(courseClass);
                }
            }
        }
        if (classes.size() == 0) {
            return result("1011", "没有开通课程！", null);
        }
        return result("0", "成功", classes);
    }

    private JsonObject chapters(Map<String, String> form) {
        if (!keyMatches(form.get("Key"), md5(salt("chapters")))) {
            return keyError();
        }
        JsonObject user = findUser("S_ID", form.get("UserID"));
        if (user == null) {
            return result("1008", "学员信息不存在！", null);
        }
        JsonArray list = data.getAsJsonObject("chapters").getAsJsonArray(form.get("CourseID"));
        if (list == null || list.size() == 0) {
            return result("1004", "该课程没有章节！", null);
        }
        JsonArray encoded = new JsonArray();
        for (JsonElement element : list) {
            JsonObject chapter = element.getAsJsonObject().deepCopy();
            for (String field : new String[]{"L_Mp4_Stan", "L_Mp4_High", "L_MP4_Super", "GQVideo_Path"}) {
                if (chapter.has(field)) {
                    chapter.addProperty(field, URLEncoder.encode(chapter.get(field).getAsString(), StandardCharsets.UTF_8));
                }
            }
            encoded.add(chapter);
        }
        return result("0", "成功", encoded);
    }

    private JsonObject info(Map<String, String> form) {
        if (!keyMatches(form.get("Key"), md5(salt("account")))) {
            return keyError();
        }
        JsonObject user = findUser("S_ID", form.get("UserID"));
        if (user == null) {
            return result("1008", "学员信息不存在！", null);
        }
        JsonObject info = new JsonObject();
        info.add("IdCard", user.get("IdCard"));
        info.add("UserName", user.get("Name"));
        return result("0", "成功", info);
    }

    private JsonObject changePassword(Map<String, String> form) {
        if (!keyMatches(form.get("Key"), md5(salt("account")))) {
            return keyError();
        }
        JsonObject user = findUser("S_ID", form.get("userid"));
        if (user == null) {
            return result("1008", "学员信息不存在！", null);
        }
        if (!user.get("Password").getAsString().equals(form.get("oldpassword"))) {
            return result("1002", "原密码不正确", null);
        }
        if (isEmpty(form.get("newpassword")) || !form.get("newpassword").equals(form.get("againpassword"))) {
            return result("1010", "参数错误或者数据为空！", null);
        }
        user.addProperty("Password", form.get("newpassword"));
        return result("0", "修改成功", null);
    }

    private JsonObject checkVersion(Map<String, String> form) {
        if (!keyMatches(form.get("Key"), md5(salt("account")))) {
            return keyError();
        }
        JsonObject version = data.getAsJsonObject("version");
        if (compareVersions(version.get("latest").getAsString(), form.get("UpdateVersion")) <= 0) {
            return result("1009", "已是最新版本", null);
        }
        JsonObject update = new JsonObject();
        update.add("MandatoryUpdate", version.get("mandatory"));
        update.add("updateContent", version.get("content"));
        JsonArray list = new JsonArray();
        list.add(update);
        return result("0", "有新版本", list);
    }

    /** Media, lecture notes, banner pages and images, and the APK. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        if (path.endsWith(".html") && isKnownUrl(path)) {
            String page = "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head>"
                    + "<body><h1>" + path + "</h1><p>讲义与资讯</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png") && isKnownUrl(path)) {
            send(exchange, 200, "image/png", placeholderPng());
        } else if (isKnownUrl(path)) {
            sendMedia(exchange, mediaBytes(path));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean isKnownUrl(String path) {
        String json = data.toString();
        return json.contains(".example" + path + "\"");
    }

    /** Answers HEAD and Range requests as HTTP does, so downloads can resume. */
    private void sendMedia(HttpExchange exchange, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = body.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(parts[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, to - from + 1);
        // sent in pieces at about 256 KB/s, as a network would, so that a download takes a while
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at <= to; at += 16 * 1024) {
                out.write(body, at, Math.min(16 * 1024, to - at + 1));
                out.flush();
                Thread.sleep(62);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] mediaBytes(String path) {
        byte[] seed = md5(path).getBytes(StandardCharsets.US_ASCII);
        byte[] body = new byte[MEDIA_SIZE];
        for (int i = 0; i < body.length; i++) {
            body[i] = seed[i % seed.length];
        }
        return body;
    }

    private static byte[] placeholderPng() {
        // a 1x1 grey PNG
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");
    }

    private JsonObject sessionOf(JsonObject user) {
        JsonObject session = new JsonObject();
        session.add("S_ID", user.get("S_ID"));
        JsonArray list = new JsonArray();
        list.add(session);
        return result("0", "登录成功", list);
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (value != null && value.equals(user.getAsJsonObject().get(field).getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private String salt(String name) {
        return data.getAsJsonObject("salts").get(name).getAsString();
    }

    private static boolean keyMatches(String key, String expected) {
        return key != null && key.equalsIgnoreCase(expected);
    }

    private static JsonObject keyError() {
        return result("1003", "Key验证不正确", null);
    }

    private static JsonObject result(String code, String msg, JsonElement payload) {
        JsonObject result = new JsonObject();
        result.addProperty("Code", code);
        result.addProperty("Msg", msg);
        result.add("Data", payload == null ? new JsonArray() : payload);
        return result;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? parseOrZero(x[i]) : 0, i < y.length ? parseOrZero(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int parseOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.UTF_8), type, form);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        return form;
    }

    private static void parseForm(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(String body, String type, Map<String, String> form) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int nameAt = part.indexOf("name=\"");
            int valueAt = part.indexOf("\r\n\r\n");
            if (nameAt >= 0 && valueAt > nameAt) {
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(valueAt + 4);
                form.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
    }

    private static void reply(HttpExchange exchange, JsonObject result) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
