package fm.nassifzeytoun.fragments.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchasability gate: a track opened from a link plays only when bought, and only bought tracks are queued. */
@RunWith(RobolectricTestRunner.class)
public class TrackListFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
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
    public void anUnboughtTrackGoesToPurchaseInsteadOfPlaying() {
        open("im1");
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
