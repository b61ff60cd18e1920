package fm.nassifzeytoun.fragments.VideoGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.ReportCommentActivity;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video opened from home through categories, albums and list: it plays, and its comments, likes and reports go to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsFragmentTest {
    private static Process server;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java")
                .redirectErrorStream(true).redirectOutput(new File("target/backend-stub-video.log")).start();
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

    private RecyclerView list(Fragment f) {
        RecyclerView list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
        if (list != null) {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
        }
        return list;
    }

    private View row(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        return null;
    }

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
        Application app = RuntimeEnvironment.getApplication();
        MusicServiceCompact service = Robolectric.buildService(MusicServiceCompact.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServiceCompact.class), service.onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SecurePreferences.getInstance(app).put("user_id", "a1b2c3d4-0001");

        main.findViewById(R.id.btn_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> list(((VideoCategoryFragment) top()).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoAlbumsFragment).findFirst().orElse(null)) != null);
        Fragment albums = ((VideoCategoryFragment) top()).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoAlbumsFragment).findFirst().get();
        await(() -> list(albums).getChildCount() == 1);
        list(albums).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> top() instanceof VideoListFragment && list(top()) != null && list(top()).getChildCount() == 2);
        list(top()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> top() instanceof VideoDetailsFragment && list(top()) != null && comments().size() == 2);
        assertEquals(List.of("Third", "Second"), comments());

        JCVideoPlayerStandard player = row(list(top()), R.id.btnSend).findViewById(R.id.custom_videoplayer_standard);
        player.startVideo();
        assertEquals("http://127.0.0.1:8080/files/v1.mp4", shadowOf((VideoView) player.getChildAt(0)).getVideoPath());

        list(top()).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(() -> comments().size() == 3);
        assertEquals("First", comments().get(2));

        View header = row(list(top()), R.id.btnSend);
        ((EditText) header.findViewById(R.id.comment_text)).setText("Great clip");
        header.findViewById(R.id.btnSend).performClick();
        await(() -> comments().size() == 2 && comments().get(0).equals("Great clip"));
        assertEquals("1", ((TextView) row(list(top()), R.id.btnSend).findViewById(R.id.comment_count)).getText().toString());

        row(list(top()), R.id.btnSend).findViewById(R.id.comment_like).performClick();
        await(() -> "1".equals(((TextView) row(list(top()), R.id.btnSend).findViewById(R.id.comment_like)).getText().toString()));
        row(list(top()), R.id.btnSend).findViewById(R.id.comment_like).performClick();
        await(() -> "0".equals(((TextView) row(list(top()), R.id.btnSend).findViewById(R.id.comment_like)).getText().toString()));

        row(list(top()), R.id.btnSend).findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("Clip One", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView comments = list(top());
        for (int i = 0; i < comments.getChildCount(); i++) {
            TextView body = comments.getChildAt(i).findViewById(R.id.comment_text);
            if ("Third".equals(body == null ? null : body.getText().toString()))
                comments.getChildAt(i).findViewById(R.id.btnReport).performClick();
        }
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals("c3", report.getStringExtra("commentID"));
        ReportCommentActivity reportScreen = Robolectric.buildActivity(ReportCommentActivity.class, report).setup().get();
        ((EditText) reportScreen.findViewById(R.id.reason)).setText("Spam");
        ((EditText) reportScreen.findViewById(R.id.description)).setText("Advertising");
        reportScreen.findViewById(R.id.btnSubmit).performClick();
        await(reportScreen::isFinishing);
    }
}
