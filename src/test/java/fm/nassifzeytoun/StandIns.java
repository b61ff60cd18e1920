package fm.nassifzeytoun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.services.MusicServiceCompact;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the loopback stand-ins in stubs/ they run on, and waiting for the app's answers. */
public final class StandIns {
    private static final List<Process> started = new ArrayList<>();
    /** The XMPP server's data folder, handed to each stand-in: prosody keeps its accounts there and the backend registers new ones in it. */
    private static File xmppData;

    private StandIns() {
    }

    /** Starts a stand-in (a java source file or a shell script under stubs/) unless its port is served, and waits for it. */
    public static void serve(int port, String script) throws Exception {
        if (open(port))
            return;
        String runner = script.endsWith(".sh") ? "bash" : System.getProperty("java.home") + "/bin/java";
        if (xmppData == null)
            xmppData = java.nio.file.Files.createTempDirectory("xmpp-stub").toFile();
        ProcessBuilder standIn = new ProcessBuilder(runner, script).redirectErrorStream(true).redirectOutput(new File("target/stand-in-" + port + ".log"));
        standIn.environment().put("XMPP_DATA", xmppData.getPath());
        started.add(standIn.start());
        for (int i = 0; i < 300 && !open(port); i++)
            Thread.sleep(200);
    }

    public static void backend() throws Exception {
        serve(8080, "stubs/server/BackendStub.java");
    }

    /** The backend stand-in for a whole test class as its {@code @ClassRule}, or for each test as its {@code @Rule}. */
    public static ExternalResource backendRule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                backend();
            }

            @Override
            protected void after() {
                try {
                    stopAll();
                } catch (InterruptedException ignored) {
                }
            }
        };
    }

    public static void stopAll() throws InterruptedException {
        for (Process p : started) {
            p.destroy();
            p.waitFor();
        }
        started.clear();
    }

    private static boolean open(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, as the servers answer. */
    public static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 150; i++) {
            if (done.getAsBoolean())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** The next activity the given one starts, skipping intents with no component (chooser, settings). */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            while ((next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() == null) ;
            return next[0] != null;
        });
        return next[0];
    }

    /** Hands the app the services it binds to, as the system would: the music service and the (not started) chat service. */
    public static MusicServiceCompact bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        MusicServiceCompact player = Robolectric.buildService(MusicServiceCompact.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServiceCompact.class), player.onBind(null));
        ComponentName chat = new ComponentName(app, XmppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(chat), chat,
                Robolectric.buildService(XmppService.class).create().get().onBind(null));
        return player;
    }

    public static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    public static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
