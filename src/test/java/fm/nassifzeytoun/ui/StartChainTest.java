/*
 * Follows the app's start from the launcher intent. launch() resolves the launcher activity
 * through the package manager and checks that it is SplashActivity. It builds that activity, takes
 * the next activity it started via StandIns.nextStarted, checks that this is InitialActivity, and
 * builds InitialActivity with that intent. Each test first writes LANGUAGE_ID to
 * SecurePreferences, which selects the first screen shown. Without a language, LanguageFragment is
 * shown. With language 1, IntroFragment is shown, and its skip button leads to MainActivity
 * showing HomeFragment.
 */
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
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.HomeFragment;
import fm.nassifzeytoun.fragments.IntroFragment;
import fm.nassifzeytoun.fragments.LanguageFragment;

import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start chain from the launcher intent, against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    /**
     * Must be called after LANGUAGE_ID is written, because InitialActivity is set up inside this
     * method.
     */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.bindPlayer();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity,
        // failing the test early.
        Class<? extends Activity> splash = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, splash);
        // Passing the launcher intent gives SplashActivity the same intent Android would deliver
        // to it.
        Activity splashActivity = Robolectric.buildActivity(splash, launcher).setup().get();
        Intent next = StandIns.nextStarted(splashActivity);
        assertEquals(InitialActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InitialActivity.class, next).setup().get();
    }

    @Test
    public void firstLaunchAsksForTheLanguage() throws Exception {
        // Written before launch() so the activity built there sees this value.
        SecurePreferences.getInstance(RuntimeEnvironment.getApplication()).put("LANGUAGE_ID", "");
        InitialActivity initial = (InitialActivity) launch();
        assertTrue(initial.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LanguageFragment);
    }

    @Test
    public void guestSkipsTheIntroToTheHomeGrid() throws Exception {
        SecurePreferences.getInstance(RuntimeEnvironment.getApplication()).put("LANGUAGE_ID", "1");
        InitialActivity initial = (InitialActivity) launch();
        // Looked up by the TAG_INTRO tag rather than by container.
        assertTrue(initial.getSupportFragmentManager().findFragmentByTag(initial.getString(R.string.TAG_INTRO)) instanceof IntroFragment);

        initial.findViewById(R.id.skip).performClick();
        Intent next = StandIns.nextStarted(initial);
        // A null here means no activity was started after the skip tap.
        assertNotNull("skip_login got no answer", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // InitialActivity finishes itself when it hands over to MainActivity.
        assertTrue(initial.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling lets the posted HomeFragment transaction commit before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // the home grid is actually displayed.
        assertTrue(main.findViewById(R.id.btn_biography).isShown());
    }
}
