package fm.nassifzeytoun.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lib.apps2you.push_notification.PlayServices;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.fragments.IntroFragment;
import fm.nassifzeytoun.fragments.LanguageFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Host for the README's start command (not part of the test run): starts the app as Android does,
 * from the manifest's Application and the launcher intent, then each activity the app starts in
 * turn, answering the language and intro screens as a first-time guest would. It prints the
 * activity in front after each step. Google Play services' part is played too: the app's messaging service gets an
 * FCM token, which it registers with the push stand-in. Needs the backend and push stand-ins on 127.0.0.1:8080, 8081.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChain {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.bindPlayer();
        System.out.println("Application: " + app.getClass().getName());
        PlayServices.handToken("start-" + System.currentTimeMillis());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 1; intent != null && step <= 12; step++) {
            Activity front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Fragment shown = front instanceof FragmentActivity
                        ? ((FragmentActivity) front).getSupportFragmentManager().findFragmentById(R.id.container) : null;
                if (i == 0)
                    System.out.println("step " + step + ": in front " + front.getClass().getSimpleName()
                            + (shown == null ? "" : " showing " + shown.getClass().getSimpleName()));
                if (i == 0 && shown instanceof LanguageFragment)
                    click(front, R.id.btn_english, "English");
                else if (i == 0 && shown instanceof IntroFragment)
                    click(front, R.id.skip, "Skip");
                for (Intent next; intent == null && (next = shadowOf(front).getNextStartedActivity()) != null; )
                    intent = next.getComponent() != null ? next : null;
                Thread.sleep(50);
            }
        }
    }

    private static void click(Activity front, int id, String label) {
        System.out.println("        user taps " + label);
        front.findViewById(id).performClick();
    }
}
