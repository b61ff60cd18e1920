package fm.nassifzeytoun.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.HomeMenuItem;
import fm.nassifzeytoun.datalayer.Models.Playlist;
import fm.nassifzeytoun.fragments.album.AlbumListFragment;
import fm.nassifzeytoun.fragments.album.TrackListFragment;
import fm.nassifzeytoun.services.DownloadManagerBroadCastReceiver;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A track downloaded from its album into the playlist: listed, counted in the drawer, played offline and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {
    private static Process server;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java")
                .redirectErrorStream(true).redirectOutput(new File("target/backend-stub-playlist.log")).start();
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
            if (f instanceof AlbumListFragment) return f;
        return null;
    }

    private int playlistMenuRow() {
        ListView menu = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((HomeMenuItem) menu.getAdapter().getItem(i)).getId() == 3) return i;
        return -1;
    }

    private String playlistMenuText() {
        return ((HomeMenuItem) ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getItem(playlistMenuRow())).getText();
    }

    @Test
    public void aDownloadedTrackIsListedPlayedOfflineAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicServiceCompact service = Robolectric.buildService(MusicServiceCompact.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServiceCompact.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.btn_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> albums() != null && list(albums()) != null && list(albums()).getChildCount() == 1);
        list(albums()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> top() instanceof TrackListFragment && list(top()).getChildCount() == 3);
        list(top()).getChildAt(0).findViewById(R.id.add_playlist).performClick();
        assertEquals(main.getString(R.string.menu_playlist) + " (1)", playlistMenuText());

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(Playlist.getPlaylist("t1").getDownloadID()));
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new DownloadManagerBroadCastReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Playlist.getPlaylist("t1").getDownloadID()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Playlist.getPlaylist("t1").getStatus());
        File track = new File(Environment.getExternalStorageDirectory(), "Sample_Artist/Files/t1");
        assertTrue(new String(Files.readAllBytes(track.toPath())).startsWith("Track One"));

        ListView menu = main.findViewById(R.id.left_drawer);
        menu.performItemClick(null, playlistMenuRow(), playlistMenuRow());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof PlaylistFragment);
        assertEquals(1, list(top()).getChildCount());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        list(top()).getChildAt(0).findViewById(R.id.song_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1", service.getCurrentTrack().getMusicID());
        assertEquals(null, service.getCurrentTrack().getPath());
        assertTrue(service.getMediaPlayer().isPlaying());

        list(top()).getChildAt(0).findViewById(R.id.song_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Playlist.getAll().size());
        assertFalse(track.exists());
        assertEquals(main.getString(R.string.menu_playlist) + " (0)", playlistMenuText());
    }
}
