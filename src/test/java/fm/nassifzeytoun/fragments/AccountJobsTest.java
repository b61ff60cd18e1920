package fm.nassifzeytoun.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.SplashActivity;

import java.io.File;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Language, guest, operator intro and sign-in jobs from the program's start, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static Process server;

    /** Starts the stand-in, waiting while another run's holds the port. */
    @BeforeClass
    public static void startServer() throws Exception {
        File log = new File("target/backend-stub-account.log");
        for (int i = 0; i < 600; i++) {
            if (server == null || !server.isAlive())
                server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java")
                        .redirectErrorStream(true).redirectOutput(log).start();
            Thread.sleep(500);
            if (server.isAlive() && new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("Backend stand-in on"))
                return;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent player = new Intent(app, MusicServiceCompact.class);
        shadowOf(app).setComponentNameAndServiceForBindService(player.getComponent(),
                Robolectric.setupService(MusicServiceCompact.class).onBind(player));
    }

    /** Runs the main looper until the condition holds, as the server answers. */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return false;
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            while ((next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() == null) ;
            return next[0] != null;
        });
        return next[0];
    }

    private static InitialActivity start(String languageId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance(app).put("LANGUAGE_ID", languageId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(InitialActivity.class, nextStarted(splash)).setup().get();
    }

    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void arabicIsStoredAndTheAppRestartsRightToLeft() throws Exception {
        InitialActivity initial = start("");
        initial.findViewById(R.id.btn_arabic).performClick();
        assertEquals("2", SecurePreferences.getInstance(app()).getString("LANGUAGE_ID"));
        Intent restart = shadowOf(initial).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals("ar", splash.getResources().getConfiguration().locale.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, splash.getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void aGuestIsAskedToSignInForKaraoke() {
        UserInfo.SetUserID(app(), "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_karaoke).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(main.getString(R.string.login_sheet_message), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void anOperatorSimGetsTheOperatorIntro() throws Exception {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("41702");
        InitialActivity initial = start("1");
        assertTrue(initial.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MtnIntroFragment);
    }

    private static InitialActivity loginScreen() throws Exception {
        InitialActivity initial = start("1");
        initial.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return initial;
    }

    private static void logIn(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void emailLoginSavesTheProfileOrShowsTheServersAnswer() throws Exception {
        InitialActivity initial = loginScreen();
        logIn(initial, "fan@example.com", "wrong");
        assertTrue(waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast())));

        logIn(initial, "new@example.com", "secret2");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please verify your email first", message(resend));
        assertEquals(initial.getString(R.string.Resend_Email), resend.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        logIn(initial, "fan@example.com", "secret1");
        Intent next = nextStarted(initial);
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1b2c3d4-0001", ApplicationContext.getInstance().getUserProfile().getSubscriberGuid());
        assertTrue(UserInfo.isUserLoggedin(app()));
    }

    @Test
    public void aGoogleSignInLogsInAsLoginTypeThree() throws Exception {
        InitialActivity initial = loginScreen();
        initial.findViewById(R.id.btn_google_lus).performClick();
        Intent signIn = shadowOf(initial).getNextStartedActivityForResult().intent;
        assertEquals(signIn, shadowOf(initial).getNextStartedActivity());
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"g42@example.com\",\"displayName\":\"G Fan\","
                + "\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"g-42\",\"grantedScopes\":[]}");
        shadowOf(initial).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Intent next = nextStarted(initial);
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g42@example.com", ApplicationContext.getInstance().getUserProfile().getEmail());
        assertEquals("1", SecurePreferences.getInstance(app()).getString("SOCIAL_LOGIN"));
    }
}
