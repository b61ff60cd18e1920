// Stands in for the push server of the push library (com.lib.apps2you.push_notification), which cannot be had:
// a loopback HTTP server answering its form POSTs under /push/ (Register, UnRegister, GetZones, SetZone,
// GetLanguages, GetPlatforms, CheckVersionControl, GetPushSettings, SetPushSettings, SetStatus, SetStatuses,
// SetUserInfo) in the envelope {"Data","Message"}. Registrations, settings, zones and statuses live in memory;
// GET /push/State shows them. The version check compares the version sent with the seed's minimum and latest.
// Run: java stubs/push/PushStub.java [port] [seed file]   (seed: stubs/push/seed.properties)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class PushStub {
    final Properties seed = new Properties();
    /** Registrations by device id: RegistrationGuid, Token, AppVersion, Zone, user info and settings. */
    final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    final List<String> statuses = new ArrayList<>();
    final List<String> checks = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        PushStub stub = new PushStub();
        try (FileReader in = new FileReader(args.length > 1 ? args[1] : "stubs/push/seed.properties")) {
            stub.seed.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/push/", stub::handle);
        server.start();
        System.out.println("Push stand-in on http://127.0.0.1:" + port + "/push/");
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring("/push/".length());
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            if (pair.contains("="))
                form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        String[] answer;
        try {
            answer = answer(call, form);
        } catch (IllegalArgumentException e) {
            answer = new String[]{"400", "null", e.getMessage()};
        }
        System.out.println(ex.getRequestMethod() + " /push/" + call + " " + form + " -> " + answer[0] + " " + answer[1]);
        byte[] body = ("{\"Data\":" + answer[1] + ",\"Message\":" + quote(answer[2]) + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** {HTTP status, Data as JSON, Message}. */
    String[] answer(String call, Map<String, String> f) {
        String deviceId = f.get("DeviceID");
        switch (call) {
            case "State":
                return ok(object(Map.of("Registrations", object(devices, true), "Statuses", "[" + String.join(",", statuses) + "]",
                        "VersionChecks", "[" + String.join(",", checks) + "]"), false), "state");
            case "Register": {
                String token = need(f, "Token");
                need(f, "DeviceID");
                for (Map.Entry<String, Map<String, String>> d : devices.entrySet())
                    if (!d.getKey().equals(deviceId) && token.equals(d.getValue().get("Token")))
                        return ok(registration(null, "1"), "Token already held by another device, refresh it");
                Map<String, String> reg = devices.computeIfAbsent(deviceId, k -> new LinkedHashMap<>(Map.of("RegistrationGuid", UUID.randomUUID().toString())));
                reg.put("Token", token);
                reg.merge("Registrations", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
                reg.put("AppVersion", String.valueOf(f.get("AppVersion")));
                return ok(registration(reg, "0"), "Registered");
            }
            case "UnRegister": {
                Map<String, String> reg = registered(deviceId);
                if (!reg.get("RegistrationGuid").equals(f.get("RegistrationGuid")))
                    throw new IllegalArgumentException("Registration does not belong to this device");
                devices.remove(deviceId);
                return ok("true", "Unregistered");
            }
            case "GetZones":
                registered(deviceId);
                return ok(pairs("zones"), "Zones");
            case "SetZone":
                registered(deviceId).put("Zone", need(f, "ZoneID"));
                return ok("true", "Zone set");
            case "GetLanguages":
            case "GetPlatforms":
                return ok(pairs("languages"), call.substring(3));
            case "CheckVersionControl": {
                int status = versionStatus(need(f, "AppID"), need(f, "Version"));
                String message = status == 1 ? "Version " + f.get("Version") + " is up to date"
                        : status == 2 ? "Version " + seed.getProperty("latestVersion") + " is available"
                        : status == 3 ? "Version " + f.get("Version") + " is no longer supported, please update to " + seed.getProperty("latestVersion")
                        : "Version " + f.get("Version") + " of application " + f.get("AppID") + " may not be used";
                checks.add(object(Map.of("Version", f.get("Version"), "Screen", String.valueOf(f.get("Screen")), "Answer", String.valueOf(status)), true));
                return ok(String.valueOf(status), message);
            }
            case "GetPushSettings":
                return ok(registration(registered(deviceId), "0"), "Settings");
            case "SetPushSettings":
                registered(deviceId).put("Setting." + need(f, "Key"), need(f, "Value"));
                return ok("true", "Setting saved");
            case "SetUserInfo":
                registered(deviceId).put("UserType", need(f, "UserType"));
                registered(deviceId).put("UserData", need(f, "UserData"));
                return ok("true", "User info saved");
            case "SetStatus":
            case "SetStatuses": {
                registered(deviceId);
                String list = need(f, call.equals("SetStatus") ? "Status" : "Statuses").trim();
                if (call.equals("SetStatuses"))
                    list = list.substring(1, list.length() - 1).trim();
                if (!list.isEmpty())
                    statuses.add(list);
                return ok("true", "Statuses saved");
            }
            default:
                return new String[]{"404", "null", "Unknown call " + call};
        }
    }

    /** 1 allow, 2 optional update, 3 forced update, 0 deny (another app, or a refused version). */
    int versionStatus(String appId, String version) {
        if (!appId.equals(seed.getProperty("appId")) || Arrays.asList(seed.getProperty("deniedVersions", "").split(",")).contains(version))
            return 0;
        if (compare(version, seed.getProperty("minVersion")) < 0)
            return 3;
        return compare(version, seed.getProperty("latestVersion")) < 0 ? 2 : 1;
    }

    static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0)
                return c;
        }
        return 0;
    }

    static int num(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    Map<String, String> registered(String deviceId) {
        Map<String, String> reg = deviceId == null ? null : devices.get(deviceId);
        if (reg == null)
            throw new IllegalArgumentException("Device not registered");
        return reg;
    }

    static String need(Map<String, String> f, String key) {
        String value = f.get(key);
        if (value == null || value.isEmpty())
            throw new IllegalArgumentException(key + " is required");
        return value;
    }

    String registration(Map<String, String> reg, String forceRefresh) {
        StringBuilder settings = new StringBuilder();
        if (reg != null)
            for (Map.Entry<String, String> e : reg.entrySet())
                if (e.getKey().startsWith("Setting."))
                    settings.append(settings.length() > 0 ? "," : "").append(object(Map.of("Key", e.getKey().substring(8), "Value", e.getValue()), true));
        return "{\"RegistrationGuid\":" + quote(reg == null ? null : reg.get("RegistrationGuid")) + ",\"ForceRefreshToken\":"
                + quote(forceRefresh) + ",\"RegistrationSettingsList\":[" + settings + "]}";
    }

    String pairs(String key) {
        List<String> list = new ArrayList<>();
        for (String pair : seed.getProperty(key, "").split(","))
            if (pair.contains(":"))
                list.add(object(Map.of("ID", pair.substring(0, pair.indexOf(':')), "Name", pair.substring(pair.indexOf(':') + 1)), true));
        return "[" + String.join(",", list) + "]";
    }

    static String[] ok(String data, String message) {
        return new String[]{"200", data, message};
    }

    /** A JSON object of the map; values are quoted as strings, or written as they are (JSON already). */
    @SuppressWarnings("unchecked")
    static String object(Map<String, ?> map, boolean quoteValues) {
        List<String> members = new ArrayList<>();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            Object v = e.getValue();
            members.add(quote(e.getKey()) + ":" + (v instanceof Map ? object((Map<String, ?>) v, true) : quoteValues ? quote((String) v) : v));
        }
        return "{" + String.join(",", members) + "}";
    }

    static String quote(String s) {
        if (s == null)
            return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
