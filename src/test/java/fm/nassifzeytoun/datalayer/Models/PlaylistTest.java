/*
 * Follows one Playlist row keyed by a download id through its life: absent, saved with status 1,
 * updated to 2, then deleted. SugarContext.init opens the database before each test.
 */
package fm.nassifzeytoun.datalayer.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.sugar_db.SugarContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist rows a track download leaves in sugar_db. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Before
    public void setUp() {
        SugarContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSavedTrackFollowsItsDownloadUntilRemoved() {
        MusicTrack track = new MusicTrack();
        track.setMusicID("m1");
        track.setName("Song");
        // Before saving, isSaved is false and getDownloadStatus returns -1 for an unknown music
        // id.
        assertFalse(Playlist.isSaved(track));
        assertEquals(-1, Playlist.getDownloadStatus("m1"));

        // 42 is the download id: updates, getPlaylist and delete go by it, while isSaved and
        // getDownloadStatus go by the track's music id.
        Playlist.saveMusicTrackInPlaylist(track, 42L);
        assertTrue(Playlist.isSaved(track));
        assertEquals(1, Playlist.getDownloadStatus("m1"));

        Playlist.updateStatus(42L, 2);
        assertEquals(2, Playlist.getDownloadStatus("m1"));
        assertEquals("Song", Playlist.getPlaylist(42L).getName());
        assertEquals(1, Playlist.getAll().size());

        // Deleting by download id removes the one row, so isSaved is false again and getAll is
        // empty.
        Playlist.delete(42L);
        assertFalse(Playlist.isSaved(track));
        assertTrue(Playlist.getAll().isEmpty());
    }
}
