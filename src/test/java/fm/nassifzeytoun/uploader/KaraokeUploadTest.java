package fm.nassifzeytoun.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.adapters.HomeMenuAdapter;
import fm.nassifzeytoun.fragments.inbox.InboxItemFragment;
import fm.nassifzeytoun.fragments.inbox.InboxListFragment;
import fm.nassifzeytoun.fragments.inbox.NotificationListFragment;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.upload.model.UploadFileInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Karaoke takes uploaded in chunks to the upload stand-in (in the backend stand-in), watched from the inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class KaraokeUploadTest {
    private static final String USER = "a1b2c3d4-0001";
    private static final File LOG = new File("target/karaoke-backend-stub.log");
    private static Process server;
    private Application app;
    private MainActivity main;
    private InboxListFragment inbox;

    /** Starts the backend stand-in, again while another test's stand-in still holds the port. */
    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; i < 600; i++) {
            if (server == null || !server.isAlive())
                server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java")
                        .redirectErrorStream(true).redirectOutput(LOG).start();
            if (LOG.exists() && new String(Files.readAllBytes(LOG.toPath())).contains("Backend stand-in on"))
                return;
            Thread.sleep(500);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance(app).put("user_id", USER);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServiceCompact.class),
                Robolectric.buildService(MusicServiceCompact.class).create().get().onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        restart();
    }

    /** What a new app process gives: the upload service built afresh from what the app saved. */
    private static void restart() throws Exception {
        java.lang.reflect.Field instance = UploaderService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UploaderService.getCurrentInstance();
    }

    private void openInbox() {
        inbox = InboxListFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, inbox).commitNow();
    }

    private View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        click(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private File take(int bytes) throws Exception {
        byte[] data = new byte[bytes];
        new Random(3).nextBytes(data);
        File file = new File(app.getFilesDir(), "VID_" + bytes + ".mp4");
        Files.write(file.toPath(), data);
        return file;
    }

    private static Karaoke song() {
        return new Gson().fromJson("{\"itemGuid\":\"k1\",\"name\":\"First Song\"}", Karaoke.class);
    }

    private List<UploadFileInfo> pending() {
        return UploaderService.getCurrentInstance().getPengingUploades();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(900);
    }

    private RecyclerView rows() {
        return inbox.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void readingANotificationMarksItOnTheServerAndTheBadgeFollows() throws Exception {
        waitUntil(() -> HomeMenuAdapter.badgeCount == 1);
        NotificationListFragment list = NotificationListFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commitNow();
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> row(rows, 1) != null);
        click(row(rows, 0));
        waitUntil(() -> HomeMenuAdapter.badgeCount == 0);
    }

    @Test
    public void aLockedKaraokeItemOffersThePurchasingOptions() throws Exception {
        click(main.findViewById(R.id.btn_karaoke));
        RecyclerView rows = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recycler_view);
        waitUntil(() -> row(rows, 1) != null);
        click(row(rows, 1));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions") != null);
    }
}
