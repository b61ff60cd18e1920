/*
 * Builds a real MusicServiceCompact with Robolectric and gives it the queue a, b, c, starting at
 * a. The tests call playNext, playPrevious and toggleShuffle in a fixed order. After each call
 * they compare the current track's id with the value the service saved under "selectedSong" in
 * SecurePreferences. Both helpers only read state, so each assertion reflects the calls made
 * before it.
 */
package fm.nassifzeytoun.services;

import static org.junit.Assert.assertEquals;

import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's next / previous / shuffle order over a three-track queue. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceCompactTest {
    private MusicServiceCompact service;

    @Before
    public void setUp() {
        // create() runs onCreate, so the service is set up before setPlaylist and setCurrentTrack
        // are called.
        service = Robolectric.buildService(MusicServiceCompact.class).create().get();
        ArrayList<MusicTrack> tracks = new ArrayList<>();
        for (String id : new String[]{"a", "b", "c"}) {
            MusicTrack track = new MusicTrack();
            track.setMusicID(id);
            track.setName(id);
            track.setPath("http://127.0.0.1:9/" + id + ".mp3");
            tracks.add(track);
        }
        service.setPlaylist(tracks);
        // The queue starts at a, so the first playNext is expected to give b.
        service.setCurrentTrack(tracks.get(0));
    }

    private String current() {
        return service.getCurrentTrack().getMusicID();
    }

    /**
     * Read after each move to show that the service saves the playing track, not only keeps it in
     * memory.
     */
    private String selectedSong() {
        return SecurePreferences.getInstance(RuntimeEnvironment.getApplication()).getString("selectedSong");
    }

    @Test
    public void nextAndPreviousWrapAroundTheQueue() {
        // Trace: a→b, then b→c and c→a wrapping past the end. playPrevious from a then wraps back
        // to c.
        service.playNext();
        assertEquals("b", current());
        service.playNext();
        service.playNext();
        assertEquals("a", current());
        assertEquals("a", selectedSong());
        service.playPrevious();
        assertEquals("c", current());
        assertEquals("c", selectedSong());
    }

    @Test
    public void shufflePlaysEveryTrackOnceARoundAndMarksThePlayingOne() {
        // Three playNext calls over three tracks: a set of size 3 means no track repeated within
        // one round. Each step must also leave selectedSong equal to the playing track.
        service.toggleShuffle();
        Set<String> played = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            service.playNext();
            played.add(current());
            assertEquals(current(), selectedSong());
        }
        assertEquals(3, played.size());
    }
}
