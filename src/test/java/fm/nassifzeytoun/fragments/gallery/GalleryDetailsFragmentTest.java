package fm.nassifzeytoun.fragments.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gallery from home: albums, an album's pictures, then the full-screen pager that shares and downloads the picture shown. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailsFragmentTest {
    private static Process server;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java")
                .redirectErrorStream(true).redirectOutput(new File("target/backend-stub-gallery.log")).start();
        for (int i = 0; i < 150; i++) {
            try (Socket s = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView list(Fragment f) {
        RecyclerView list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
        if (list != null) {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
        }
        return list;
    }

    private Fragment albums() {
        for (Fragment f : top().getChildFragmentManager().getFragments())
            if (f instanceof GalleryAlbumsFragment) return f;
        return null;
    }

    @Test
    public void aPictureOpensFullScreenAndIsSharedAndDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicServiceCompact service = Robolectric.buildService(MusicServiceCompact.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServiceCompact.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.btn_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> top() instanceof GalleryTabsFragment && albums() != null && list(albums()) != null && list(albums()).getChildCount() == 1);
        list(albums()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> top() instanceof GalleryFragment && list(top()).getChildCount() == 2);
        list(top()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof GalleryDetailsFragment);
        list(top());

        top().getView().findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("Crowd", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        top().getView().findViewById(R.id.btn_download).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        for (long id = 0; request == null; id++)
            request = shadowOf(downloads).getRequest(id);
        assertEquals("http://127.0.0.1:8080/files/g2.jpg", shadowOf(request).getUri().toString());
    }
}
