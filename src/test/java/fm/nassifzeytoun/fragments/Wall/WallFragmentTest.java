package fm.nassifzeytoun.fragments.Wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;

/** The wall opened from home on the backend stand-in: each tab's feed loads and pages, a post shows, a blocked poster is told so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class WallFragmentTest {
    private static Process server;

    /** Starts the stand-in, waiting while another test's stand-in holds the port. */
    @BeforeClass
    public static void startServer() throws Exception {
        File log = new File("target/backend-stub-wall.log");
        for (int i = 0; i < 600; i++) {
            if (server == null || !server.isAlive())
                server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java")
                        .redirectErrorStream(true).redirectOutput(log).start();
            Thread.sleep(500);
            if (server.isAlive() && new String(Files.readAllBytes(log.toPath())).contains("Backend stand-in on"))
                return;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static String log() {
        try {
            return new String(Files.readAllBytes(new File("target/backend-stub-wall.log").toPath()));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static XRecyclerView list(Fragment wall) {
        XRecyclerView list = wall.getView().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    private static List<String> bodies(Fragment wall) {
        List<String> out = new ArrayList<>();
        XRecyclerView list = list(wall);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    private static View row(Fragment wall, String body) {
        XRecyclerView list = list(wall);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(body)) return list.getChildAt(i);
        }
        return null;
    }

    private static void loadMore(Fragment wall) {
        XRecyclerView list = list(wall);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void theFeedsLoadAndPageAPostShowsAndABlockedPosterGetsTheContactDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo.SetUserID(app, "a1b2c3d4-0001");
        MusicServiceCompact service = Robolectric.buildService(MusicServiceCompact.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServiceCompact.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_wall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments();
        assertEquals(3, tabs.size());
        Fragment pub = tabs.get(0);
        await(() -> bodies(pub).size() == 2 && bodies(tabs.get(1)).size() == 1 && bodies(tabs.get(2)).size() == 1);
        assertEquals(Arrays.asList("Great concert", "Hello fans"), bodies(pub));
        assertEquals(Arrays.asList("First on the wall"), bodies(tabs.get(1)));
        assertEquals(Arrays.asList("Hello fans"), bodies(tabs.get(2)));
        loadMore(pub);
        await(() -> bodies(pub).size() == 3);
        assertEquals("First on the wall", bodies(pub).get(2));

        ((EditText) pub.getView().findViewById(R.id.text_input)).setText("hello wall");
        pub.getView().findViewById(R.id.send_btn).performClick();
        await(() -> bodies(pub).size() == 2 && bodies(pub).get(0).equals("hello wall"));
        assertTrue(log().contains("/post_wall {") && log().contains("\"postBody\":\"hello wall\",\"postType\":\"0\""));
        row(pub, "hello wall").findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> bodies(pub).size() == 2 && bodies(pub).get(0).equals("Great concert"));

        row(pub, "Great concert").findViewById(R.id.btn_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View report = main.getFragmentManager().findFragmentByTag("ReportWallPostDialog").getView();
        ((EditText) report.findViewById(R.id.description)).setText("Spam");
        report.findViewById(R.id.btnSubmit).performClick();
        await(() -> log().contains("\"postGuid\":\"w3\",\"reportReason\":\"reason\",\"reportDescription\":\"Spam\"} -> 1"));

        UserInfo.SetUserID(app, "a1b2c3d4-0002");
        ((EditText) pub.getView().findViewById(R.id.text_input)).setText("let me in");
        pub.getView().findViewById(R.id.send_btn).performClick();
        await(() -> pub.getParentFragmentManager().findFragmentByTag("NoPostBlockedDialog") != null);
        Fragment dialog = pub.getParentFragmentManager().findFragmentByTag("NoPostBlockedDialog");
        assertEquals("Posting is blocked", dialog.getArguments().getString("errorMessage"));
        assertEquals("Great concert", bodies(pub).get(0));
    }
}
