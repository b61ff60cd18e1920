/*
 * Checks the downloader against a loopback HTTP server that serves 300 KiB of seeded random bytes
 * at /video.mp4 and answers 404 for any other path. Each test queues one DownloadTask and then
 * waits until the finish or error listener fires. The three listeners registered in setUp append
 * to the lists that the assertions read afterwards. Both tests also expect the downloader's queue
 * to be empty once its task has ended.
 */
package fm.nassifzeytoun.uploader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import fm.nassifzeytoun.StandIns;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 300 * 1024 = 307200 bytes, which the server sends as nine full 32 KiB writes plus a last
     * write of 12288 bytes.
     */
    private final byte[] video = new byte[300 * 1024];
    private HttpServer server;
    private String base;
    private final List<Integer> progress = new ArrayList<>();
    private final List<Long> finished = new ArrayList<>();
    private final List<FileDownloader.DownloadError> errors = new ArrayList<>();
    private FileDownloader downloader;

    @Before
    public void setUp() throws Exception {
        // Seed 3 gives the same bytes on every run, so a failed comparison repeats the same way.
        new Random(3).nextBytes(video);
        // Port 0 lets the OS pick a free port, which is read back into base once the server is
        // running.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", exchange -> {
            // A length above zero makes the server send a Content-Length of 307200 instead of
            // chunked encoding, so the client knows the total before any bytes arrive.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < video.length; i += 32 * 1024)
                    out.write(video, i, Math.min(32 * 1024, video.length - i));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        downloader = new FileDownloader(RuntimeEnvironment.getApplication());
        downloader.registerOnProgressListener((task, percent, done, total) -> progress.add(percent))
                .registerForOnDownloadFinishListener((task, done, total) -> finished.add(done))
                .registerForOnErrorListener((task, error, done, total) -> errors.add(error));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void waitForEnd() throws InterruptedException {
        // The wait ends on whichever of finish or error is recorded first, so a failed download
        // ends the wait as well as a finished one.
        StandIns.waitFor(() -> !finished.isEmpty() || !errors.isEmpty());
    }

    @Test
    public void reportsRisingProgressThenFinishWithTheWholeFile() throws Exception {
        File dir = tmp.newFolder();
        downloader.download(new DownloadTask(base + "/video.mp4", dir.getPath(), "video.mp4", null));
        waitForEnd();

        assertEquals(1, finished.size());
        assertEquals(video.length, (long) finished.get(0));
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++)
            assertTrue(progress.get(i) >= progress.get(i - 1));
        // The last report must be 100, which matches the finish reporting all 307200 bytes.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(video, Files.readAllBytes(new File(dir, "video.mp4").toPath()));
        assertTrue(downloader.getQue().isEmpty());
    }

    @Test
    public void reportsMissingFileAsHttpNotFound() throws Exception {
        // /missing.mp4 matches no server context, so the server's built-in handler answers 404.
        downloader.download(new DownloadTask(base + "/missing.mp4", tmp.newFolder().getPath(), "missing.mp4", null));
        waitForEnd();

        assertEquals(1, errors.size());
        assertEquals(FileDownloader.DownloadError.ERROR_HTTP_NOT_FOUND, errors.get(0));
        assertTrue(finished.isEmpty());
        assertTrue(downloader.getQue().isEmpty());
    }
}
