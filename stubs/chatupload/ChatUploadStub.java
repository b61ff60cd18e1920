// Stands in for the chat's file uploader, which cannot be had: a loopback HTTP server taking the
// app's multipart uploads (POST /UploadImage.ashx, /UploadVideo.ashx, /UploadAudio.ashx, /UploadFile.ashx;
// file part "image", a video's preview part "picture"), storing each file and answering
// {"Response":1,"Data":{"URL","ThumbnailURL"}}; GET /files/... serves the stored files.
// Run: java stubs/chatupload/ChatUploadStub.java [port] [storage dir]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatUploadStub {
    static Path dir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        dir = Paths.get(args.length > 1 ? args[1] : "target/chat-uploads");
        Files.createDirectories(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ChatUploadStub::handle);
        server.start();
        System.out.println("Chat upload stand-in on http://127.0.0.1:" + port + "/");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
            Path file = dir.resolve(path.substring(7)).normalize();
            if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            out = Files.readAllBytes(file);
        } else if (path.matches("/Upload(Image|Video|Audio|File)\\.ashx")) {
            // Bytes as ISO-8859-1 text, so that file parts come back unchanged.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
            Map<String, String> urls = new LinkedHashMap<>();
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"/\\\\]*)\"").matcher(part);
                if (head < 0 || !m.find()) continue;
                String name = UUID.randomUUID() + "_" + m.group(2);
                Files.write(dir.resolve(name), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                urls.put(m.group(1), base + name);
            }
            String url = urls.get("image");
            String thumb = urls.getOrDefault("picture", path.equals("/UploadImage.ashx") ? url : "");
            out = (url == null ? "{\"Response\":0,\"Data\":null}"
                    : "{\"Response\":1,\"Data\":{\"URL\":\"" + url + "\",\"ThumbnailURL\":\"" + thumb + "\"}}").getBytes(StandardCharsets.UTF_8);
            System.out.println("POST " + path + " -> " + urls);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
