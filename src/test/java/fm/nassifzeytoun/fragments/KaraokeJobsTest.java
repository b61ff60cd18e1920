/*
 * Drives the karaoke flow from the home screen on Robolectric: the first song is chosen, its video
 * and lyrics download and headphones are confirmed, then it plays, records and plays back. setUp
 * grants permissions, adds a front camera, makes media last 3000 ms and builds a fresh file
 * downloader, all before MainActivity starts. sing() brings each test to the player screen.
 * click() idles the looper after each tap, and playing() searches the MediaPlayers gathered by
 * setUp's create listener.
 */
package fm.nassifzeytoun.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Singing a karaoke song from home: its video and lyrics download, both play while the front camera records, then the take plays back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class KaraokeJobsTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private Application app;
    private MainActivity main;

    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Picasso's content provider is set up by hand before any screen asks it for images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SecurePreferences.getInstance(app).put("user_id", "a1b2c3d4-0001");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The camera info is registered under the id CAMERA_FACING_FRONT, which is why the last
        // opened camera id is later compared with that constant.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        // Every source reports a 3000 ms duration and no preparation delay, so a song ends within
        // the 4 s the recording test idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Clears the downloader's static instance so queue state from an earlier test cannot carry
        // over, then builds a new one for this application.
        java.lang.reflect.Field instance = FileDownloader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        new FileDownloader(app);
        StandIns.bindPlayer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(View view) {
        view.performClick();
        // Idling the main looper runs the work the click posted, such as fragment transactions,
        // before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * True when any gathered player has this path as its data source and is playing; a stopped
     * player with that source does not count.
     */
    private boolean playing(String path) {
        for (MediaPlayer player : players)
            if (DataSource.toDataSource(path).equals(shadowOf(player).getDataSource()) && player.isPlaying())
                return true;
        return false;
    }

    /** The surfaces Robolectric never creates, handed to their callbacks as the system would. */
    private void createSurfaces(View screen, int... ids) {
        for (int id : ids) {
            SurfaceView view = screen.findViewById(id);
            // Iterates a copy so a callback that changes the callback list inside surfaceCreated
            // does not disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks()))
                callback.surfaceCreated(view.getHolder());
        }
    }

    /** Home, karaoke list, the free song, Sing: both files download; with headphones confirmed the player screen opens. */
    private KaraokePlayerFragment sing() throws Exception {
        click(main.findViewById(R.id.btn_karaoke));
        RecyclerView rows = shown().getView().findViewById(R.id.recycler_view);
        assertTrue(StandIns.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null));
        click(rows.findViewHolderForAdapterPosition(0).itemView);
        // This click is not followed by an idle, so the notifications are checked while both
        // downloads are still marked ongoing.
        shown().getView().findViewById(R.id.singButton).performClick();
        for (int id = 1001; id <= 1002; id++)
            assertTrue((notification(id).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        TextView title = notification(1001).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tvTitle);
        assertEquals("First Song Video", title.getText().toString());
        // Both downloads are done once the queue is empty and the headphones question is up; by
        // then notifications 1001 and 1002 must be cancelled.
        assertTrue(StandIns.waitFor(() -> FileDownloader.getCurrentInstance().getQue().isEmpty() && headphones() != null));
        assertNull(notification(1001));
        assertNull(notification(1002));
        // button1 is the dialog's positive button; confirming opens the player screen.
        click(headphones().findViewById(android.R.id.button1));
        return (KaraokePlayerFragment) shown();
    }

    /** The "use headphones" question shown once both files are in. */
    private Dialog headphones() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing())
                return dialog;
        return null;
    }

    @Test
    public void singingDownloadsTheVideoAndLyricsWithTheirNotificationsAndBothPlay() throws Exception {
        KaraokePlayerFragment player = sing();
        String video = AppUtils.getVideosDir() + AppUtils.getVideoName("k1"), lyrics = AppUtils.getVideosDir() + AppUtils.getProfileVideoName("k1");
        // Each file must match the expected text repeated 512 times, byte for byte: 23 characters
        // × 512 = 11776 bytes for the video and 25 × 512 = 12800 for the lyrics.
        assertArrayEquals("itemFilePath First Song".repeat(512).getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(video).toPath()));
        assertArrayEquals("itemLyricsPath First Song".repeat(512).getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(lyrics).toPath()));

        click(player.getView().findViewById(R.id.btnStart));
        assertTrue(playing(video));
        assertTrue(playing(lyrics));

        // Going back to the song and pressing Sing again must show the headphones question after
        // one idle, without the wait the first download needed.
        main.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        click(shown().getView().findViewById(R.id.singButton));
        assertNotNull(headphones());
    }

    @Test
    public void aTakeIsRecordedWithTheFrontCameraWhileTheSongPlaysThenPlaysBack() throws Exception {
        KaraokePlayerFragment player = sing();
        View screen = player.getView();
        TextureView camera = screen.findViewById(R.id.userCameraView);
        // Robolectric never makes the texture available, so the listener is handed a 480 × 640
        // surface by hand; the front camera must be open after that call.
        camera.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        createSurfaces(screen, R.id.singerVideoView, R.id.lyricsVideoView);
        click(screen.findViewById(R.id.btnStart));

        // Four seconds pass the 3000 ms media duration, so the song finishes and the recording
        // screen replaces the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shown() instanceof KaraokeRecordingFragment);
        // The take's file path comes in the fragment's arguments under path and must lie inside
        // the videos directory.
        String take = shown().getArguments().getString("path");
        assertNotNull(take);
        assertTrue(take.startsWith(AppUtils.getVideosDir()));

        View playback = shown().getView();
        createSurfaces(playback, R.id.singerVideoView, R.id.userVideoView);
        click(playback.findViewById(R.id.playButton));
        assertTrue(playing(take));
        assertTrue(playing(AppUtils.getVideosDir() + AppUtils.getVideoName("k1")));
    }
}
