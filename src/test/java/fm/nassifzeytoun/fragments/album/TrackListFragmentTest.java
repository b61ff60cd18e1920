/*
 * Robolectric tests of TrackListFragment and the music service bound by StandIns.bindPlayer(). Two
 * tests build an album in code to check how each track's purchasability decides between opening
 * the purchase options and playing. The third walks from home's music button through the album
 * list, plays backend tracks, and drives them both from the player bar and from application
 * broadcasts. setUp binds the service before MainActivity is built, and each test gets a fresh
 * activity and service in its fields.
 */
package fm.nassifzeytoun.fragments.album;

import static fm.nassifzeytoun.fragments.Screens.child;
import static fm.nassifzeytoun.fragments.Screens.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Tracks played from home through the player service, its notification and the bar; the purchasability gate. */
@RunWith(RobolectricTestRunner.class)
public class TrackListFragmentTest {
    private MainActivity main;
    private MusicServiceCompact service;

    /**
     * A class rule, so the backend is started once and shared by every test in the class.
     */
    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    @Before
    public void setUp() {
        service = StandIns.bindPlayer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper tasks left over from activity setup before a test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The item id is the music id prefixed with "i", so track("m1", 0) gets item id "im1", which
     * open() can pass to pick that track.
     */
    private static MusicTrack track(String id, int purchasability) {
        MusicTrack track = new MusicTrack();
        track.setMusicID(id);
        track.setitemId("i" + id);
        track.setName(id);
        track.setPath("http://127.0.0.1:9/" + id + ".mp3");
        track.setPurchasability(purchasability);
        return track;
    }

    /**
     * The four tracks have purchasability 0, 1, -1 and 0; itemId picks the track the fragment
     * starts with, and commitNow plus idle leaves its startup work done.
     */
    private void open(String itemId) {
        MusicAlbum album = new MusicAlbum();
        album.setName("Album");
        album.setLaunchDate("2019-05-01T00:00:00");
        album.setTracks(new ArrayList<>(Arrays.asList(track("m1", 0), track("m2", 1), track("m3", -1), track("m4", 0))));
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, TrackListFragment.newInstance(album, itemId)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the song key the player stores as tracks change, so tests can follow the queue without
     * touching the service.
     */
    private String selectedSong() {
        return SecurePreferences.getInstance(RuntimeEnvironment.getApplication()).getString("selectedSong");
    }

    @Test
    public void anUnboughtTrackOpensThePurchaseOptionsInsteadOfPlaying() throws Exception {
        // "im1" is m1, with purchasability 0: the options dialog tagged PurchasingOptions opens
        // and no track becomes current.
        open("im1");
        assertTrue(StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions") != null));
        assertNull(main.getCurrentTrack());
    }

    @Test
    public void aBoughtTrackPlaysWithOnlyBoughtTracksQueued() {
        // m2 (purchasability 1) plays; next moves to m3 (-1), and next again wraps to m2, skipping
        // m1 and m4 (0), so only tracks with 1 or -1 are queued.
        open("im2");
        assertEquals("m2", main.getCurrentTrack().getMusicID());
        main.findViewById(R.id.song_play_next).performClick();
        assertEquals("m3", selectedSong());
        main.findViewById(R.id.song_play_next).performClick();
        assertEquals("m2", selectedSong());
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment albums() {
        return child(top(), AlbumListFragment.class);
    }

    private View bar(int id) {
        return main.findViewById(R.id.view_player_layout).findViewById(id);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) bar(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The last foreground notification's expanded RemoteViews are inflated to read the title it
     * shows.
     */
    private String notificationTitle() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        return ((TextView) n.bigContentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aTrackFromHomePlaysWithItsNotificationAndTheBarAndNotificationDriveIt() throws Exception {
        // Sets up Picasso's provider so the image loads in the album and track views have a
        // Picasso instance to use.
        Robolectric.setupContentProvider(PicassoProvider.class);
        for (String id : new String[]{"t1", "t2", "t3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8080/files/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        main.findViewById(R.id.btn_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album list is a child of the shown fragment and must show exactly one album before
        // it is clicked.
        assertTrue(StandIns.waitFor(() -> albums() != null && list(albums()) != null && list(albums()).getChildCount() == 1));
        list(albums()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the album replaces the shown fragment with the track list, which is expected to
        // hold three rows.
        assertTrue(StandIns.waitFor(() -> top() instanceof TrackListFragment && list(top()).getChildCount() == 3));
        list(top()).getChildAt(0).findViewById(R.id.song_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("t1", service.getCurrentTrack().getMusicID());
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals("Track One", notificationTitle());
        assertEquals(View.VISIBLE, bar(R.id.view_player_layout).getVisibility());
        assertEquals("Track One", ((TextView) bar(R.id.track_name2)).getText().toString());

        SeekBar seek = (SeekBar) bar(R.id.rangeSeekbar2);
        seek.setProgress(50);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called by hand
        // to seek; one second of looper time then lets the bar refresh its time label.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("01:29", ((TextView) bar(R.id.time)).getText().toString());

        bar(R.id.song_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.getMediaPlayer().isPlaying());
        // The bar's toggle paused playback and switched its icon to play.
        assertEquals(R.drawable.ic_player_play, icon(R.id.song_play_pause));
        // The same toggle, sent as an application broadcast, resumes playback and the bar icon
        // follows, so the bar and the receiver act on one player state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_PLAY_PAUSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.ic_player_pause, icon(R.id.song_play_pause));

        bar(R.id.song_play_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t2", service.getCurrentTrack().getMusicID());
        assertEquals("Track Two", notificationTitle());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_PREVIOUS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1", service.getCurrentTrack().getMusicID());
        // Previous from t1, the first track, wraps around to t3, the last of the three.
        bar(R.id.song_play_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t3", service.getCurrentTrack().getMusicID());

        bar(R.id.song_shuffle).performClick();
        assertTrue(service.isShuffle());
        assertEquals(R.drawable.ic_shuffle, icon(R.id.song_shuffle));
        // With shuffle on, forward may land on any track, so only the stored selectedSong is
        // checked against the service's current track.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_FORWARD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.getCurrentTrack().getMusicID(), SecurePreferences.getInstance(main).getString("selectedSong"));

        // Closing hides the bar and takes the service out of the foreground.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar(R.id.view_player_layout).getVisibility());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
