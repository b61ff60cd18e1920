/*
 * Serves JSON over HTTP on the loopback address for screen tests, and gives them a bare activity
 * to host screens in. The constructor binds a server to the port of the app's base URL and starts
 * it at once. answer() sets what a path returns, and bodies keeps the last body each path
 * received; both are keyed by the path after the base URL's own path. close() stops the server.
 */
package fm.nassifzeytoun.fragments;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fm.nassifzeytoun.R;

/**
 * Loopback stand-in for the app server in screen tests: answers each call with a success envelope around the data
 * set for its path, and keeps the last body each path received. Also holds the plain activity the screens are hosted in.
 */
public class FakeApi implements AutoCloseable {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.container);
            setContentView(container);
        }
    }

    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    /**
     * The base URL needs an explicit port: URI.getPort gives -1 otherwise, which InetSocketAddress
     * rejects.
     */
    public FakeApi(Context context) throws IOException {
        URI base = URI.create(context.getString(R.string.api_base_url));
        final int prefix = base.getPath().length();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext("/", exchange -> {
            // With a base path of /api/, a request to /api/news is stored and answered under the
            // key news.
            String path = exchange.getRequestURI().getPath().substring(prefix);
            bodies.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Paths with no answer get Data null inside the same success envelope; the answer text
            // is inserted raw, so it must already be JSON.
            byte[] out = ("{\"Response\":1,\"Status\":1,\"Message\":\"done\",\"Data\":" + answers.getOrDefault(path, "null") + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    public void answer(String path, String data) {
        answers.put(path, data);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
