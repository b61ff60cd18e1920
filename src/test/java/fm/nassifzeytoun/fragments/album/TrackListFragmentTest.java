package fm.nassifzeytoun.fragments.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The purchasability gate: a track opened from a link plays when bought, else the purchase options open. */
@RunWith(RobolectricTestRunner.class)
public class TrackListFragmentTest {
    private static Process server;
    private MainActivity main;
    private MusicServiceCompact service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java")
                .redirectErrorStream(true).redirectOutput(new File("target/backend-stub-tracks.log")).start();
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

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicServiceCompact.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServiceCompact.class), service.onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MusicTrack track(String id, int purchasability) {
        MusicTrack track = new MusicTrack();
        track.setMusicID(id);
        track.setitemId("i" + id);
        track.setName(id);
        track.setPath("http://127.0.0.1:9/" + id + ".mp3");
        track.setPurchasability(purchasability);
        return track;
    }

    private void open(String itemId) {
        MusicAlbum album = new MusicAlbum();
        album.setName("Album");
        album.setLaunchDate("2019-05-01T00:00:00");
        album.setTracks(new ArrayList<>(Arrays.asList(track("m1", 0), track("m2", 1), track("m3", -1), track("m4", 0))));
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, TrackListFragment.newInstance(album, itemId)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String selectedSong() {
        return SecurePreferences.getInstance(RuntimeEnvironment.getApplication()).getString("selectedSong");
    }

    @Test
    public void anUnboughtTrackOpensThePurchaseOptionsInsteadOfPlaying() throws Exception {
        open("im1");
        Fragment options = null;
        for (int i = 0; i < 100 && options == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            options = main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions");
            Thread.sleep(50);
        }
        assertNotNull(options);
        assertNull(main.getCurrentTrack());
    }

    @Test
    public void aBoughtTrackPlaysWithOnlyBoughtTracksQueued() {
        open("im2");
        assertEquals("m2", main.getCurrentTrack().getMusicID());
        main.findViewById(R.id.song_play_next).performClick();
        assertEquals("m3", selectedSong());
        main.findViewById(R.id.song_play_next).performClick();
        assertEquals("m2", selectedSong());
    }
}
