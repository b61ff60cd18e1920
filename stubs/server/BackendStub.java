// Stands in for the app's backend, which cannot be had: a loopback HTTP server answering the app's
// POST calls in its envelope {"Response","Status","Message","Data"}, always with HTTP 200. State
// (accounts, devices, notifications, content) starts from seed.json and lives in memory.
// Run: java stubs/server/BackendStub.java [port] [seed file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class BackendStub {
    interface Call extends Function<Map<String, Object>, Object[]> {}

    final Map<String, Object> db;
    final Map<String, Call> calls = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        new BackendStub(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).serve(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    @SuppressWarnings("unchecked")
    BackendStub(String seed) {
        db = (Map<String, Object>) new Json(seed).value();
        calls.put("open_app", r -> {
            Map<String, Object> device = devices.computeIfAbsent(str(r, "deviceID"), k -> new LinkedHashMap<>());
            device.putAll(r);
            device.merge("opens", 1L, (x, y) -> (long) x + 1);
            return ok(device.get("opens"), "");
        });
        calls.put("skip_login", r -> {
            Map<String, Object> device = devices.computeIfAbsent(str(r, "deviceID"), k -> new LinkedHashMap<>());
            device.put("languageID", r.get("languageID"));
            Map<String, Object> guest = new LinkedHashMap<>();
            guest.put("displayName", "Guest");
            guest.put("loginId", str(r, "deviceID"));
            guest.put("loginType", -1);
            return ok(guest, "Welcome");
        });
        calls.put("login_v2", this::login);
        calls.put("get_profile", r -> {
            Map<String, Object> account = account(r);
            if (account == null) return fail("Unknown subscriber");
            if (r.containsKey("latitude")) account.put("latitude", r.get("latitude"));
            if (r.containsKey("longitude")) account.put("longitude", r.get("longitude"));
            return ok(profile(account), "");
        });
        calls.put("get_available_options", r -> {
            Map<String, Object> account = account(r);
            boolean subscribed = account != null && Boolean.TRUE.equals(account.get("subscribed"));
            Map<String, Object> options = new LinkedHashMap<>();
            options.put("hasSubscribe", !subscribed);
            options.put("hasUnsubscribe", subscribed);
            options.put("hasUnsubscribePIN", false);
            options.put("hasActivation", !subscribed);
            options.put("subscriberMSISDN", account == null ? "" : account.get("msisdn"));
            return ok(options, "");
        });
        calls.put("getnotificationscountbysubscriberguid", r -> {
            int unread = 0;
            for (Map<String, Object> n : list("notifications"))
                if (str(r, "subscriberGuid").equals(n.get("subscriberGuid")) && !Boolean.TRUE.equals(n.get("isRead"))) unread++;
            return ok(unread, "");
        });
        calls.put("push_register_device", r -> {
            Map<String, Object> account = account(r);
            if (account != null) account.put("deviceGuid", r.get("deviceGuid"));
            return ok(account != null, "");
        });
        calls.put("setLanguage", r -> {
            Map<String, Object> account = account(r);
            if (account != null) account.put("languageID", r.get("languageID"));
            return ok(account != null, "");
        });
        calls.put("logout", r -> {
            Map<String, Object> account = account(r);
            if (account != null) account.remove("deviceGuid");
            return ok(true, "Logged out");
        });
        calls.put("purchasing_options", r -> ok(db.get("purchasingOptions"), ""));
    }

    /** loginType 0 checks email and password; social logins (1, 2, 3) find or create the account. */
    Object[] login(Map<String, Object> r) {
        String email = str(r, "email");
        Map<String, Object> account = null;
        for (Map<String, Object> a : list("accounts"))
            if (email.equalsIgnoreCase(String.valueOf(a.get("email")))) account = a;
        int type = (int) num(r.get("loginType"));
        if (type == 0) {
            if (account == null || !str(r, "password").equals(account.get("password")))
                return fail("Wrong email or password");
            if (!Boolean.TRUE.equals(account.get("verified")))
                return new Object[]{2, 0, "Please verify your email first", null};
        } else if (account == null) {
            account = new LinkedHashMap<>();
            account.put("subscriberGuid", UUID.randomUUID().toString());
            account.put("email", email);
            account.put("password", str(r, "password"));
            account.put("verified", true);
            account.put("displayName", r.get("name"));
            account.put("fullName", r.get("name"));
            account.put("profileImage", r.get("image"));
            account.put("subscriberType", "0");
            account.put("subscribed", false);
            account.put("msisdn", "");
            list("accounts").add(account);
        }
        account.put("loginType", type);
        account.put("latitude", r.get("latitude"));
        account.put("longitude", r.get("longitude"));
        return ok(profile(account), "Welcome " + account.get("displayName"));
    }

    Map<String, Object> account(Map<String, Object> r) {
        for (Map<String, Object> a : list("accounts"))
            if (a.get("subscriberGuid").equals(r.get("subscriberGuid"))) return a;
        return null;
    }

    static Map<String, Object> profile(Map<String, Object> account) {
        Map<String, Object> p = new LinkedHashMap<>(account);
        for (String secret : new String[]{"password", "verified", "verificationCode", "subscribed", "msisdn", "deviceGuid"})
            p.remove(secret);
        return p;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static String str(Map<String, Object> r, String key) {
        Object v = r.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : v == null || v.toString().isEmpty() ? 0 : Double.parseDouble(v.toString());
    }

    static Object[] ok(Object data, String message) {
        return new Object[]{1, 1, message, data};
    }

    static Object[] fail(String message) {
        return new Object[]{0, 0, message, null};
    }

    void serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+(upload/+)?", "");
        Map<String, Object> request = parseBody(ex);
        Call call = calls.get(path);
        Object[] answer;
        try {
            answer = call == null ? fail("Unknown call " + path) : call.apply(request);
        } catch (RuntimeException e) {
            answer = fail(String.valueOf(e.getMessage()));
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("Response", answer[0]);
        envelope.put("Status", answer[1]);
        envelope.put("Message", answer[2]);
        envelope.put("Data", answer[3]);
        byte[] out = Json.write(envelope).getBytes(StandardCharsets.UTF_8);
        System.out.println("POST /" + path + " " + Json.write(request) + " -> " + answer[0]);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** JSON bodies and url-encoded forms; multipart forms give their text fields. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.UTF_8.name()).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> fields = new LinkedHashMap<>();
        if (body.startsWith("{")) return (Map<String, Object>) new Json(body).value();
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (head < 0 || !m.find()) continue;
                fields.put(m.group(1), m.group(3) != null ? m.group(3) : part.substring(head + 4).replaceAll("\r\n$", ""));
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, booleans, null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    i++;
                    m.put(k, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (ch == 'n') ch = '\n';
                        else if (ch == 't') ch = '\t';
                        else if (ch == 'r') ch = '\r';
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            double d = Double.parseDouble(t);
            return d == Math.rint(d) && !t.contains(".") ? (Object) (long) d : (Object) d;
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                    b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                return b.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(write(o));
                return b.append(']').toString();
            }
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray())
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                return b.append('"').toString();
            }
            return String.valueOf(v);
        }
    }
}
