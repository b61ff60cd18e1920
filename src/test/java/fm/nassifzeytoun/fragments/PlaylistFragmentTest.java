/*
 * Follows one track from its album into the offline playlist and out again, on Robolectric with
 * the backend rule. The test grants read access, opens music and picks the only album. It adds the
 * first of three tracks, answering the write-permission request by hand, and completes the system
 * download itself. It then opens the playlist from the drawer, plays the entry through the bound
 * music service and deletes it, checking the drawer's count after each change.
 */
package fm.nassifzeytoun.fragments;

import static fm.nassifzeytoun.fragments.Screens.child;
import static fm.nassifzeytoun.fragments.Screens.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.Models.HomeMenuItem;
import fm.nassifzeytoun.datalayer.Models.Playlist;
import fm.nassifzeytoun.fragments.album.AlbumListFragment;
import fm.nassifzeytoun.fragments.album.TrackListFragment;
import fm.nassifzeytoun.services.DownloadManagerBroadCastReceiver;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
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
    private MainActivity main;

    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The album list is a child fragment of the screen in the container, null until that screen
     * has attached it.
     */
    private Fragment albums() {
        return child(top(), AlbumListFragment.class);
    }

    /**
     * Drawer position of the menu item whose id is 3, or -1 when no such item is shown.
     */
    private int playlistMenuRow() {
        ListView menu = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((HomeMenuItem) menu.getAdapter().getItem(i)).getId() == 3) return i;
        return -1;
    }

    /**
     * Reads the label, which carries the playlist size in brackets, such as the menu text followed
     * by (1).
     */
    private String playlistMenuText() {
        return ((HomeMenuItem) ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getItem(playlistMenuRow())).getText();
    }

    @Test
    public void aDownloadedTrackIsListedPlayedOfflineAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicServiceCompact service = StandIns.bindPlayer();
        // Only read access is granted up front, so adding to the playlist has to ask for write
        // access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.btn_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIns.waitFor(() -> albums() != null && list(albums()) != null && list(albums()).getChildCount() == 1));
        list(albums()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIns.waitFor(() -> top() instanceof TrackListFragment && list(top()).getChildCount() == 3));
        list(top()).getChildAt(0).findViewById(R.id.add_playlist).performClick();
        // Robolectric records the request with code 2 but answers nothing, so the test grants
        // write access and calls onRequestPermissionsResult itself.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, Playlist.getAll().size());
        assertEquals(main.getString(R.string.menu_playlist) + " (1)", playlistMenuText());

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The system download is found by the download ID stored on playlist entry t1.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(Playlist.getPlaylist("t1").getDownloadID()));
        // Robolectric's DownloadManager does not fetch files, so the test reads the request's URI
        // and writes the bytes to its destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
        }
        // Marking the request successful before sending ACTION_DOWNLOAD_COMPLETE lets the receiver
        // see a finished download for that ID.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new DownloadManagerBroadCastReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Playlist.getPlaylist("t1").getDownloadID()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Playlist.getPlaylist("t1").getStatus());
        // The file is named by the music ID, t1, under Sample_Artist/Files on external storage.
        File track = new File(Environment.getExternalStorageDirectory(), "Sample_Artist/Files/t1");
        assertTrue(new String(Files.readAllBytes(track.toPath())).startsWith("Track One"));

        ListView menu = main.findViewById(R.id.left_drawer);
        // The row index serves as both the position and the id of the drawer click.
        menu.performItemClick(null, playlistMenuRow(), playlistMenuRow());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof PlaylistFragment);
        assertEquals(1, list(top()).getChildCount());

        // Media now reports 180000 ms, three minutes, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        list(top()).getChildAt(0).findViewById(R.id.song_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1", service.getCurrentTrack().getMusicID());
        assertEquals(null, service.getCurrentTrack().getPath());
        assertTrue(service.getMediaPlayer().isPlaying());

        // Deleting takes the positive button of the confirmation dialog; afterwards the entry, its
        // file and the drawer count are all gone.
        list(top()).getChildAt(0).findViewById(R.id.song_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Playlist.getAll().size());
        assertFalse(track.exists());
        assertEquals(main.getString(R.string.menu_playlist) + " (0)", playlistMenuText());
    }
}
