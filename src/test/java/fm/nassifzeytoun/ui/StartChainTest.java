package fm.nassifzeytoun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.HomeFragment;
import fm.nassifzeytoun.fragments.IntroFragment;
import fm.nassifzeytoun.fragments.LanguageFragment;
import fm.nassifzeytoun.services.MusicServiceCompact;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start chain from the launcher intent, against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java")
                .redirectErrorStream(true).redirectOutput(new File("target/backend-stub.log")).start();
        for (int i = 0; i < 150; i++) {
            try (Socket s = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Runs the main looper until the activity starts another one, as the server answers. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
                if (next.getComponent() != null)
                    return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands bound services no binder of their own; give the player service's, as Android would.
        Intent player = new Intent(app, MusicServiceCompact.class);
        shadowOf(app).setComponentNameAndServiceForBindService(player.getComponent(),
                Robolectric.setupService(MusicServiceCompact.class).onBind(player));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> splash = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, splash);
        Activity splashActivity = Robolectric.buildActivity(splash, launcher).setup().get();
        Intent next = nextStarted(splashActivity);
        assertEquals(InitialActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InitialActivity.class, next).setup().get();
    }

    @Test
    public void firstLaunchAsksForTheLanguage() throws Exception {
        SecurePreferences.getInstance(RuntimeEnvironment.getApplication()).put("LANGUAGE_ID", "");
        InitialActivity initial = (InitialActivity) launch();
        assertTrue(initial.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LanguageFragment);
    }

    @Test
    public void guestSkipsTheIntroToTheHomeGrid() throws Exception {
        SecurePreferences.getInstance(RuntimeEnvironment.getApplication()).put("LANGUAGE_ID", "1");
        InitialActivity initial = (InitialActivity) launch();
        assertTrue(initial.getSupportFragmentManager().findFragmentByTag(initial.getString(R.string.TAG_INTRO)) instanceof IntroFragment);

        initial.findViewById(R.id.skip).performClick();
        Intent next = nextStarted(initial);
        assertNotNull("skip_login got no answer", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(initial.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.btn_biography).isShown());
    }
}
