/*
 * Builds a real XRecyclerView over a WallPostAdapter with four posts: own and another user's text
 * post, and own and another user's audio post. It lays the list out at a fixed size, then checks
 * two things. First, each row's replies button reports its own post to the action listener.
 * Second, a long body is shortened in the row's TextView while the model keeps it whole. The
 * signed-in user id is set to "me" so the owner field decides which audio holder a row gets.
 */
package fm.nassifzeytoun.adapters.Wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPost;

/** Wall rows in the refresh list: each tap reaches the post of its own row, for every row kind; a long body is cut on screen only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class WallPostAdapterTest {

    /**
     * Builds a post whose guid, owner id and owner name come from the arguments. Type 2 posts get
     * the body "65000" instead of "text <guid>". Every post gets a media URL under the loopback
     * host and a fixed UTC date string.
     */
    private static WallPost post(String guid, String owner, int type) {
        WallPost p = new WallPost();
        p.setPostGuid(guid);
        p.setSubscriberGuid(owner);
        p.setSubscriberName(owner);
        p.setPostType(type);
        p.setPostBody(type == 2 ? "65000" : "text " + guid);
        p.setPostMedia("http://127.0.0.1/media/" + guid);
        p.setPostDateUTC("2020-01-02T10:00:00");
        return p;
    }

    @Test
    public void tapsOnEachRowReachThatRowsPost() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The adapter compares each post's subscriber guid with this id, so "me" marks the first
        // and third posts as the user's own.
        UserInfo.SetUserID(activity, "me");
        ArrayList<WallPost> posts = new ArrayList<>(Arrays.asList(
                post("own-text", "me", 0), post("other-text", "fan", 1), post("own-audio", "me", 2), post("other-audio", "fan", 2)));
        // A 300-character body on the first post tests on-screen truncation; the other posts keep
        // short bodies.
        posts.get(0).setPostBody("x".repeat(300));
        // Only reply taps are recorded; the other callbacks are empty, so a tap that hit the wrong
        // button would leave this list short.
        final List<String> replied = new ArrayList<>();
        WallPostAdapter adapter = new WallPostAdapter(activity, posts);
        adapter.setActionListener(new WallPostAdapter.PostActionListener() {
            public void onReportClick(WallPost post) { }
            public void onBodyClick(WallPost post) { }
            public void onReplyClick(WallPost post) { replied.add(post.getPostGuid()); }
            public void onMediaClick(WallPost post) { }
            public void onLikeClick(WallPost post) { }
            public void onDeleteClick(WallPost post) { }
            public void onPlayClick(WallPost post) { }
        });
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // An exact 480 x 20000 size gives the list room to bind and attach all four rows at once,
        // so findViewHolderForAdapterPosition finds every one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);

        // Position 0 is the list's refresh header, so post i sits at position i + 1. Position 3 is
        // "own-audio", owned by "me", and gets the right-hand holder; position 4 is "other-audio"
        // and gets the left-hand one.
        assertTrue(list.findViewHolderForAdapterPosition(3) instanceof ViewHolderAudioRight);
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof ViewHolderAudioLeft);
        // Runs over positions 1 through 4, one per post, skipping the header. Clicking in position
        // order makes the recorded guids come out in list order if each tap reaches its own row.
        for (int row = 1; row <= posts.size(); row++)
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.replies).performClick();
        assertEquals(Arrays.asList("own-text", "other-text", "own-audio", "other-audio"), replied);
        // The 300-character body of position 1 shows as 140 characters, while the next check shows
        // the model still holds all 300.
        assertEquals(140, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text)).getText().length());
        assertEquals(300, posts.get(0).getPostBody().length());
    }
}
