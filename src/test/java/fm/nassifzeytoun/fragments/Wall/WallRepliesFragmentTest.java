/*
 * Two Robolectric tests drive MainActivity's wall against the backend from StandIns.backendRule(),
 * using helpers shared from WallFragmentTest. The first opens a post's replies screen, adds a text
 * reply and a photo reply, then deletes the text one. The second checks that starting a clip on
 * the replies screen stops the clip already playing in the wall list. Both read state through the
 * list's bodies and the backend's request log, and they wait with await() because the screens load
 * asynchronously.
 */
package fm.nassifzeytoun.fragments.Wall;

import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.attachFromGallery;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.await;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.bodies;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.cropAndCaption;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.idle;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.list;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.log;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.openWall;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.posted;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.row;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.signIn;
import static fm.nassifzeytoun.fragments.Wall.WallFragmentTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;

/** A post's replies from the wall on the backend stand-in, and the wall's audio playing one item at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class WallRepliesFragmentTest {

    @Rule
    public final ExternalResource backend = StandIns.backendRule();

    @Before
    public void forgetPreferences() {
        // Clears the cached singleton so the next SecurePreferences.getInstance call builds a new
        // one for this test's application instead of reusing one from an earlier test.
        SecurePreferences.instance = null;
    }

    @Test
    public void repliesLoadTakeTextAndAPhotoAndADeletedOneGoes() throws Exception {
        signIn("fan@example.com", "secret1");
        MainActivity main = openWall();
        Fragment pub = tabs(main).get(0);
        // The public tab is expected to hold exactly two posts before anything is clicked; waiting
        // for them keeps the click from landing on a list that has not loaded yet.
        await(() -> bodies(pub, R.id.recycler_view).size() == 2);
        row(pub, R.id.recycler_view, "Hello fans").findViewById(R.id.replies).performClick();
        // Runs the fragment transaction queued by the click, so the replies fragment is in the
        // container when it is looked up.
        idle();
        Fragment replies = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(replies instanceof WallRepliesFragment);
        // The replies screen must have fetched comments for item 2, the post that was clicked,
        // before a reply is typed.
        await(() -> log().contains("/get_wall_comment_by_id_v3 {\"itemid\":\"2\""));

        ((EditText) replies.getView().findViewById(R.id.text_input)).setText("Nice one");
        replies.getView().findViewById(R.id.send_btn).performClick();
        // The sent text comes back as the only reply in the list.
        await(() -> bodies(replies, R.id.rv_replies).equals(Collections.singletonList("Nice one")));

        attachFromGallery(replies, 0);
        cropAndCaption(main, "Front row");
        // The newest reply is listed first, so the photo's caption appears above the earlier text
        // reply.
        await(() -> bodies(replies, R.id.rv_replies).equals(Arrays.asList("Front row", "Nice one")));
        // The upload to comment_wall must carry commentType 1 and a .png file for the cropped
        // image.
        assertTrue(posted("comment_wall", "commentType", "1", ".png"));

        row(replies, R.id.rv_replies, "Nice one").findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation first; idle lets the AlertDialog show so ShadowDialog can
        // return it.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with the positive button leaves only the photo reply.
        await(() -> bodies(replies, R.id.rv_replies).equals(Collections.singletonList("Front row")));
    }

    @Test
    public void startingAnotherWallClipStopsTheOneThatWasPlaying() throws Exception {
        // Every data source reports a duration of 60000 ms, so the shadow player can prepare and
        // play any clip without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Two audio posts (postType 2) are created on the backend before sign-in so they appear on
        // the wall; the second one is posted last.
        StandIns.post("http://127.0.0.1:8080/post_wall", "subscriberGuid=a1b2c3d4-0003&postType=2&postBody=60000&file=first.mp3");
        StandIns.post("http://127.0.0.1:8080/post_wall", "subscriberGuid=a1b2c3d4-0003&postType=2&postBody=60000&file=second.mp3");
        signIn("fan@example.com", "secret1");
        MainActivity main = openWall();
        Fragment pub = tabs(main).get(0);
        // With the newest post first, position 1 holds second.mp3 and position 2 holds first.mp3,
        // as the link assertions below confirm.
        await(() -> list(pub, R.id.recycler_view).findViewHolderForAdapterPosition(2) != null);
        View first = list(pub, R.id.recycler_view).findViewHolderForAdapterPosition(2).itemView;
        first.findViewById(R.id.play).performClick();
        // MyMediaPlayer holds one shared player, and its link is the server-relative path of the
        // clip.
        assertTrue(MyMediaPlayer.getMediaPlayer().isPlaying());
        assertEquals("/files/first.mp3", MyMediaPlayer.getMediaPlayer().getLink());
        // While a row is playing, it shows its pause button.
        assertEquals(View.VISIBLE, first.findViewById(R.id.pause).getVisibility());

        // Opens the replies screen of the second.mp3 post, whose header has its own play button.
        list(pub, R.id.recycler_view).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.replies).performClick();
        idle();
        Fragment replies = main.getSupportFragmentManager().findFragmentById(R.id.container);
        replies.getView().findViewById(R.id.play).performClick();
        // The shared player now holds the second clip.
        assertEquals("/files/second.mp3", MyMediaPlayer.getMediaPlayer().getLink());
        assertTrue(MyMediaPlayer.getMediaPlayer().isPlaying());
        // The first row sits in a fragment that is no longer shown, but its controls are still
        // reset to play, which shows that switching clips also resets the previously playing
        // item's views.
        assertEquals(View.VISIBLE, first.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.pause).getVisibility());
    }
}
