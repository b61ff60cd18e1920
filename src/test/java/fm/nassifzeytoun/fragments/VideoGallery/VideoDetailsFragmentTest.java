/*
 * Exercises MainActivity's video section under Robolectric with the backend class rule.
 * openFirstAlbum walks from home through video categories and the single album to a list of two
 * videos. One test opens the first video and checks its playback path, comment paging, posting,
 * likes, sharing and reporting. The other opens the second video, goes through the purchase
 * dialog, number entry and PIN check, then reopens it and checks that it plays. top() is the
 * fragment in R.id.container; the details header row is recognised by holding btnSend and comment
 * rows by holding btnReport.
 */
package fm.nassifzeytoun.fragments.VideoGallery;

import static fm.nassifzeytoun.fragments.Screens.child;
import static fm.nassifzeytoun.fragments.Screens.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.HomeFragment;
import fm.nassifzeytoun.fragments.dob.DobVerifyPinFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.ReportCommentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A video opened from home through categories, albums and list: it plays, and its comments, likes and reports go to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsFragmentTest {
    /**
     * Built fresh in setUp before each test.
     */
    private MainActivity main;

    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    @Before
    public void setUp() {
        StandIns.bindPlayer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SecurePreferences.getInstance(main).put("user_id", "a1b2c3d4-0001");
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The first row containing a view with the given id, or null; used with btnSend to find the
     * header row.
     */
    private View row(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        return null;
    }

    /**
     * Comment texts in screen order, taken only from rows with a report button, so the header is
     * left out.
     */
    private List<String> comments() {
        List<String> bodies = new ArrayList<>();
        RecyclerView list = list(top());
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.btnReport) != null)
                bodies.add(((TextView) list.getChildAt(i).findViewById(R.id.comment_text)).getText().toString());
        return bodies;
    }

    @Test
    public void aVideoPlaysAndItsCommentsLikesAndReportsReachTheServer() throws Exception {
        openFirstAlbum();
        list(top()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIns.waitFor(() -> top() instanceof VideoDetailsFragment && list(top()) != null && comments().size() == 2));
        // The first page holds two comments, with the newest on top.
        assertEquals(List.of("Third", "Second"), comments());

        JCVideoPlayerStandard player = row(list(top()), R.id.btnSend).findViewById(R.id.custom_videoplayer_standard);
        player.startVideo();
        // The player's first child is a VideoView; its shadow keeps the path that startVideo set.
        assertEquals("http://127.0.0.1:8080/files/v1.mp4", shadowOf((VideoView) player.getChildAt(0)).getVideoPath());

        // Reporting an idle scroll asks for the next page; the third comment, "First", is appended
        // at the end.
        list(top()).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(StandIns.waitFor(() -> comments().size() == 3));
        assertEquals("First", comments().get(2));

        View header = row(list(top()), R.id.btnSend);
        ((EditText) header.findViewById(R.id.comment_text)).setText("Great clip");
        header.findViewById(R.id.btnSend).performClick();
        // The count returning to two with the new comment on top shows the list was refilled
        // rather than appended to.
        assertTrue(StandIns.waitFor(() -> comments().size() == 2 && comments().get(0).equals("Great clip")));
        // 4 is the three earlier comments plus the new one.
        assertEquals("4", ((TextView) row(list(top()), R.id.btnSend).findViewById(R.id.comment_count)).getText().toString());

        row(list(top()), R.id.btnSend).findViewById(R.id.comment_like).performClick();
        // Each like waits for its answer, so the second click toggles the count from 1 back to 0.
        assertTrue(StandIns.waitFor(() -> "1".equals(((TextView) row(list(top()), R.id.btnSend).findViewById(R.id.comment_like)).getText().toString())));
        row(list(top()), R.id.btnSend).findViewById(R.id.comment_like).performClick();
        assertTrue(StandIns.waitFor(() -> "0".equals(((TextView) row(list(top()), R.id.btnSend).findViewById(R.id.comment_like)).getText().toString())));

        row(list(top()), R.id.btnSend).findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        // Sharing starts a chooser whose EXTRA_INTENT wraps the real intent carrying the title as
        // EXTRA_TEXT.
        assertEquals("Clip One", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView comments = list(top());
        for (int i = 0; i < comments.getChildCount(); i++) {
            TextView body = comments.getChildAt(i).findViewById(R.id.comment_text);
            // Rows without comment_text, such as the header, give null and are skipped.
            if ("Third".equals(body == null ? null : body.getText().toString()))
                comments.getChildAt(i).findViewById(R.id.btnReport).performClick();
        }
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals("c3", report.getStringExtra("commentID"));
        // The report screen is built by hand from the captured intent, because the started
        // activity is only recorded.
        ReportCommentActivity reportScreen = Robolectric.buildActivity(ReportCommentActivity.class, report).setup().get();
        ((EditText) reportScreen.findViewById(R.id.reason)).setText("Spam");
        ((EditText) reportScreen.findViewById(R.id.description)).setText("Advertising");
        reportScreen.findViewById(R.id.btnSubmit).performClick();
        // The report screen finishing after submit is taken as success.
        assertTrue(StandIns.waitFor(reportScreen::isFinishing));
    }

    private Fragment albums() {
        // The album list is a child fragment of the category screen, found with Screens.child.
        return child(top(), VideoAlbumsFragment.class);
    }

    private void openFirstAlbum() throws Exception {
        main.findViewById(R.id.btn_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one album row has to appear before it is tapped.
        assertTrue(StandIns.waitFor(() -> top() instanceof VideoCategoryFragment && list(albums()) != null && list(albums()).getChildCount() == 1));
        list(albums()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIns.waitFor(() -> top() instanceof VideoListFragment && list(top()) != null && list(top()).getChildCount() == 2));
    }

    @Test
    public void aLockedVideoOffersThePurchasingOptionsUntilTheSubscriberHasPaid() throws Exception {
        openFirstAlbum();
        list(top()).getChildAt(1).performClick();
        // This video opens the PurchasingOptions dialog while the list stays on screen.
        assertTrue(StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions") != null));
        assertTrue(top() instanceof VideoListFragment);
        RecyclerView options = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions")).getDialog().findViewById(R.id.recycler_view);
        // Waits for the view holder of option 0 to exist before clicking it.
        assertTrue(StandIns.waitFor(() -> options.findViewHolderForAdapterPosition(0) != null));
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) top().getView().findViewById(R.id.tx_number)).setText("71123456");
        top().getView().findViewById(R.id.btn_continue).performClick();
        assertTrue(StandIns.waitFor(() -> top() instanceof DobVerifyPinFragment));
        String operator = "http://127.0.0.1:8080/", number = "{\"MSISDN\":\"+96171123456\"}";
        // The PIN comes from the backend's operator_sms record for the number: the last Data entry
        // with its "Your PIN is " prefix removed.
        JSONArray texts = new JSONObject(StandIns.post(operator + "operator_sms", number)).getJSONArray("Data");
        ((EditText) top().getView().findViewById(R.id.tx_pin)).setText(texts.getString(texts.length() - 1).replace("Your PIN is ", ""));
        top().getView().findViewById(R.id.btn_validate).performClick();
        assertTrue(StandIns.waitFor(() -> top() instanceof HomeFragment));
        // The backend's charge query for the same number answers Response 1.
        assertEquals(1, new JSONObject(StandIns.post(operator + "operator_charge", number)).getInt("Response"));

        // Back on home after verification, the same path now opens the second video's details and
        // plays v2.mp4.
        openFirstAlbum();
        list(top()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIns.waitFor(() -> top() instanceof VideoDetailsFragment && list(top()) != null && row(list(top()), R.id.btnSend) != null));
        JCVideoPlayerStandard player = row(list(top()), R.id.btnSend).findViewById(R.id.custom_videoplayer_standard);
        player.startVideo();
        assertEquals("http://127.0.0.1:8080/files/v2.mp4", shadowOf((VideoView) player.getChildAt(0)).getVideoPath());
    }
}
