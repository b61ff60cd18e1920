package fm.nassifzeytoun.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.facebook.FacebookActivity;
import com.facebook.login.FacebookLogin;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.Models.HomeMenuItem;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.VideoGallery.VideoCategoryFragment;
import fm.nassifzeytoun.fragments.Wall.WallPagerFragment;
import fm.nassifzeytoun.fragments.inbox.InboxFragment;
import fm.nassifzeytoun.fragments.music.MusicFragment;
import fm.nassifzeytoun.ui.InitialActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.SplashActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs and home navigation from the program's start, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * As a ClassRule, its setup runs once before the first test and its teardown after the last,
     * so whatever it prepares is shared by every test in this class.
     */
    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    @Before
    public void bindPlayer() {
        StandIns.bindPlayer();
        // Registering PicassoProvider gives Picasso the context it needs when the screens load
        // images with it.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as fragment transactions that clicks
        // post, so the resulting screen exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The language is stored before SplashActivity is created, so the splash and the
     * InitialActivity built from the intent it started both see that language. Callers pass "1",
     * or "" when the test picks the language itself.
     */
    private static InitialActivity start(String languageId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance(app).put("LANGUAGE_ID", languageId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(InitialActivity.class, StandIns.nextStarted(splash)).setup().get();
    }

    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the dialog the server's answer opens, checks its text and taps Continue / Ok. */
    private static void answer(String text) throws InterruptedException {
        // Polls until the latest dialog is a showing AlertDialog with exactly this message. If it
        // times out, the latest toast becomes the assertion message, which shows the error the
        // server returned.
        assertTrue(ShadowToast.getTextOfLatestToast(), StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && text.equals(message(ShadowDialog.getLatestDialog()))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click runs whatever the button posted, such as opening the next
        // fragment.
        idle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The code the stand-in mailed (it writes its mail to its log). */
    private static String mailed(String what) throws Exception {
        Matcher m = Pattern.compile(Pattern.quote(what) + ": (\\d+)").matcher(new String(Files.readAllBytes(new File("target/stand-in-8080.log").toPath())));
        String code = null;
        while (m.find())
            code = m.group(1);
        return code;
    }

    private static void type(Activity activity, int id, String text) {
        // Searching the window's decor view finds a field in whatever fragment the activity is
        // showing.
        type(activity.getWindow().getDecorView(), id, text);
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Fragment shown(androidx.fragment.app.FragmentActivity activity) {
        // The fragment currently in R.id.container, used to check which screen a click led to.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Tapping Arabic stores language id "2" and restarts through SplashActivity. The splash built
     * from that intent has the ar locale and right-to-left layout, and the next InitialActivity is
     * laid out right-to-left and shows its login label in Arabic.
     */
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
        InitialActivity first = Robolectric.buildActivity(InitialActivity.class, StandIns.nextStarted(splash)).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, first.getWindow().getDecorView().getLayoutDirection());
        assertEquals("تسجيل الدخول", ((TextView) first.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void aGuestIsAskedToSignInForKaraoke() {
        // An empty user id makes this session a guest.
        UserInfo.SetUserID(app(), "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // For a guest, the karaoke button does not navigate: HomeFragment stays shown and a dialog
        // shows the login_sheet_message text.
        main.findViewById(R.id.btn_karaoke).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.login_sheet_message), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void anOperatorSimGetsTheOperatorIntro() throws Exception {
        // This network operator is set on the telephony shadow before start, so InitialActivity
        // reads it while it is created and opens MtnIntroFragment.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("41702");
        InitialActivity initial = start("1");
        assertTrue(shown(initial) instanceof MtnIntroFragment);
    }

    private static InitialActivity loginScreen() throws Exception {
        InitialActivity initial = start("1");
        // The login form's fields exist only after the click's fragment change has run, so the
        // helper idles before anyone types.
        initial.findViewById(R.id.login).performClick();
        idle();
        return initial;
    }

    private static void logIn(Activity screen, String email, String password) {
        type(screen, R.id.username, email);
        type(screen, R.id.password, password);
        // The button is only clicked here; the server's reply arrives later, so callers wait for a
        // toast, a dialog or the next started activity.
        screen.findViewById(R.id.btnLogin).performClick();
    }

    private static void reachesHome(Activity screen) throws InterruptedException {
        // The screen must have started MainActivity. If it has not, the latest toast becomes the
        // failure message.
        Intent next = StandIns.nextStarted(screen);
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Signs in on the login screen and opens the MainActivity that sign-in starts. */
    private static MainActivity signedIn(String email, String password) throws Exception {
        InitialActivity initial = loginScreen();
        logIn(initial, email, password);
        Intent next = StandIns.nextStarted(initial);
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        // Builds MainActivity from the intent that sign-in started and idles, so the home fragment
        // and drawer are ready for the caller.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    @Test
    public void emailLoginSavesTheProfileOrShowsTheServersAnswer() throws Exception {
        InitialActivity initial = loginScreen();
        // A wrong password leaves the form in place and shows the server's message as a toast. The
        // same screen is then reused for the right password.
        logIn(initial, "fan@example.com", "wrong");
        assertTrue(StandIns.waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast())));

        logIn(initial, "fan@example.com", "secret1");
        reachesHome(initial);
        // A successful sign-in saves the returned profile in ApplicationContext and marks the user
        // as logged in.
        assertEquals("a1b2c3d4-0001", ApplicationContext.getInstance().getUserProfile().getSubscriberGuid());
        assertTrue(UserInfo.isUserLoggedin(app()));
    }

    @Test
    public void anUnverifiedAccountResendsTheMailAndVerifiesWithItsCode() throws Exception {
        InitialActivity initial = loginScreen();
        // Signing in to an unverified account opens a dialog with the server's message. Its
        // negative button leads to VerifyEmailFragment.
        logIn(initial, "unverified@example.com", "secret6");
        assertTrue(StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please verify your email first", message(resend));
        resend.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(StandIns.waitFor(() -> shown(initial) instanceof VerifyEmailFragment));

        // Code "1" is rejected first. The code read from the log is then accepted, and the session
        // takes that account's guid.
        type(initial, R.id.validationCode, "1");
        initial.findViewById(R.id.btnVerify).performClick();
        assertTrue(StandIns.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast())));
        type(initial, R.id.validationCode, mailed("verification code for unverified@example.com"));
        initial.findViewById(R.id.btnVerify).performClick();
        reachesHome(initial);
        assertEquals("a1b2c3d4-0006", UserInfo.GetUserID(app()));
    }

    @Test
    public void registrationNeedsTheLicenceAndSendsThePickedPhoto() throws Exception {
        InitialActivity initial = loginScreen();
        initial.findViewById(R.id.register).performClick();
        idle();
        RegisterFragment register = (RegisterFragment) shown(initial);
        View form = register.getView();
        type(form, R.id.displayName, "Reg Fan");
        type(form, R.id.email, "reg@example.com");
        type(form, R.id.password, "secret5");
        type(form, R.id.confirmPassword, "secret5");
        // The photo path is in the cache directory, and the path is handed to the fragment as the
        // "image_file_path" extra with request code 6709 and RESULT_OK.
        File photo = new File(initial.getCacheDir(), "cropped_photo.jpg");
        register.onActivityResult(6709, Activity.RESULT_OK, new Intent().putExtra("image_file_path", photo.getPath()));
        // Written after the preview: on this JDK Robolectric cannot close the descriptor ImageView opens for a file Uri.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        // Saving before the licence box is checked only toasts accept_end_user.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(initial.getString(R.string.accept_end_user), ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.CheckboxEndUserLicense)).setChecked(true);
        form.findViewById(R.id.btnSave).performClick();
        // With the box checked, the server's reply appears in a dialog, and its Ok button leads to
        // VerifyEmailFragment.
        answer("A verification code was sent to reg@example.com");

        assertTrue(shown(initial) instanceof VerifyEmailFragment);
        type(initial, R.id.validationCode, mailed("verification code for reg@example.com"));
        initial.findViewById(R.id.btnVerify).performClick();
        reachesHome(initial);
        Profile profile = ApplicationContext.getInstance().getUserProfile();
        assertEquals("Reg Fan", profile.getDisplayName());
        // The bytes served at the profile's image URL must equal the file the test wrote, which
        // shows the picked photo was uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StandIns.get(profile.getProfileImage()));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
        InitialActivity initial = loginScreen();
        // Requesting a reset opens a dialog with the server's reply. After Ok,
        // ResetPasswordFragment holds the new password fields and the code field.
        initial.findViewById(R.id.forgotPassword).performClick();
        idle();
        type(initial, R.id.email, "fan3@example.com");
        initial.findViewById(R.id.btnReset).performClick();
        answer("A reset code was sent to fan3@example.com");

        assertTrue(shown(initial) instanceof ResetPasswordFragment);
        type(initial, R.id.newPassword, "renewed3");
        type(initial, R.id.retypePassword, "renewed3");
        // Code "1" is rejected with a toast. The code from the log then resets the password.
        type(initial, R.id.verificationCode, "1");
        initial.findViewById(R.id.btnResetPassword).performClick();
        assertTrue(StandIns.waitFor(() -> "Wrong reset code".equals(ShadowToast.getTextOfLatestToast())));
        type(initial, R.id.verificationCode, mailed("reset code for fan3@example.com"));
        initial.findViewById(R.id.btnResetPassword).performClick();
        answer("Your password was reset");

        // After the success dialog the login form is back, so the new password can be used on the
        // same screen.
        logIn(initial, "fan3@example.com", "renewed3");
        reachesHome(initial);
        assertEquals("a1b2c3d4-0003", UserInfo.GetUserID(app()));
    }

    @Test
    public void aGoogleSignInLogsInAsLoginTypeThree() throws Exception {
        InitialActivity initial = loginScreen();
        initial.findViewById(R.id.btn_google_lus).performClick();
        // The sign-in intent started for a result is also the next started activity.
        Intent signIn = shadowOf(initial).getNextStartedActivityForResult().intent;
        assertEquals(signIn, shadowOf(initial).getNextStartedActivity());
        // An account is built from JSON and returned as the sign-in result under the
        // "googleSignInAccount" extra.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"g42@example.com\",\"displayName\":\"G Fan\","
                + "\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"g-42\",\"grantedScopes\":[]}");
        shadowOf(initial).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        reachesHome(initial);
        assertEquals("g42@example.com", ApplicationContext.getInstance().getUserProfile().getEmail());
        // Social sign-in stores "1" under SOCIAL_LOGIN.
        assertEquals("1", SecurePreferences.getInstance(app()).getString("SOCIAL_LOGIN"));
    }

    @Test
    @Config(shadows = FacebookLogin.class)
    public void aFacebookSignInLogsInAsLoginTypeOne() throws Exception {
        InitialActivity initial = loginScreen();
        initial.findViewById(R.id.btn_facebook).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(initial).getNextStartedActivityForResult();
        // The login button must start FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
        shadowOf(initial).receiveResult(signIn.intent, Activity.RESULT_OK, FacebookLogin.signedIn(signIn.intent,
                new JSONObject().put("id", "fb-42").put("name", "F Fan").put("email", "f42@example.com")));
        reachesHome(initial);
        assertEquals("f42@example.com", ApplicationContext.getInstance().getUserProfile().getEmail());
        assertEquals("1", SecurePreferences.getInstance(app()).getString("SOCIAL_LOGIN"));
    }

    @Test
    public void aTwitterSignInLogsInAsLoginTypeTwo() throws Exception {
        InitialActivity initial = loginScreen();
        initial.findViewById(R.id.btn_twitter).performClick();
        // With no sign-in result prepared, the first tap fails with a toast.
        assertTrue(StandIns.waitFor(() -> "Login with Twitter failure".equals(ShadowToast.getTextOfLatestToast())));
        // The next FirebaseAuth sign-in returns this result, a user with email, name and uid plus
        // a profile image URL in the extra user info, so the second tap completes and reaches
        // MainActivity.
        FirebaseAuth.getInstance().returnOnNextSignIn(new AuthResult() {
            public AdditionalUserInfo getAdditionalUserInfo() {
                return () -> java.util.Collections.singletonMap("profile_image_url_https", "https://example.com/t42.png");
            }

            public FirebaseUser getUser() {
                return new FirebaseUser() {
                    public String getEmail() { return "t42@example.com"; }
                    public String getDisplayName() { return "T Fan"; }
                    public String getUid() { return "tw-42"; }
                };
            }
        });
        initial.findViewById(R.id.btn_twitter).performClick();
        reachesHome(initial);
        assertEquals("t42@example.com", ApplicationContext.getInstance().getUserProfile().getEmail());
    }

    /**
     * Finds the adapter position of the drawer item with this HomeMenuItem id, since the tests
     * address items by id. An AssertionError is thrown if no item has that id.
     */
    private static int menuPosition(MainActivity main, int id) {
        ListView menu = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((HomeMenuItem) menu.getAdapter().getItem(i)).getId() == id)
                return i;
        throw new AssertionError("no menu item " + id);
    }

    private static void openMenuItem(MainActivity main, int id) {
        ListView menu = main.findViewById(R.id.left_drawer);
        int position = menuPosition(main, id);
        // The row view is built through the adapter so the click has a view. The position is
        // passed as both the position and the row id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    private static String title(MainActivity main) {
        CharSequence title = ((Toolbar) main.findViewById(R.id.id_toolbar)).getTitle();
        // A null toolbar title reads as "", so the home screen can be checked for an empty title.
        return title == null ? "" : title.toString();
    }

    private static void backToHome(MainActivity main) {
        // Back from any opened screen must return to HomeFragment and clear the title.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("", title(main));
    }

    @Test
    public void homeButtonsAndDrawerItemsOpenTheirScreensAndBackReturnsHome() throws Exception {
        MainActivity main = signedIn("fan5@example.com", "secret5");
        ListView menu = main.findViewById(R.id.left_drawer);
        // After sign-in, the badge on drawer item 6 is filled from the server, so the test waits
        // until it shows "1".
        assertTrue(StandIns.waitFor(() -> ((TextView) menu.getAdapter().getView(menuPosition(main, 6), null, menu).findViewById(R.id.badge_iv)).getText().toString().equals("1")));

        // Each home button must open its own fragment class and set a non-empty title before back
        // returns to home.
        Object[][] buttons = {{R.id.btn_biography, BiographyFragment.class}, {R.id.btn_karaoke, KaraokeListFragment.class},
                {R.id.btn_gallery, fm.nassifzeytoun.fragments.gallery.GalleryTabsFragment.class}, {R.id.btn_video, VideoCategoryFragment.class},
                {R.id.btn_news, NewsFragment.class}, {R.id.btn_social_media, SocialMediaFragment.class}, {R.id.btn_music, MusicFragment.class},
                {R.id.btn_wall, WallPagerFragment.class}};
        for (Object[] button : buttons) {
            main.findViewById((int) button[0]).performClick();
            idle();
            assertEquals(button[1], shown(main).getClass());
            assertTrue(button[1] + " sets no title", !title(main).isEmpty());
            backToHome(main);
        }
        // Drawer item ids 2 to 8, each paired with the fragment it must open.
        Object[][] items = {{2, ProfileFragment.class}, {3, PlaylistFragment.class}, {4, PurchaseHistoryFragment.class},
                {5, NotificationSettingsFragment.class}, {6, InboxFragment.class}, {7, LanguageFragment.class}, {8, AboutUsFragment.class}};
        for (Object[] item : items) {
            openMenuItem(main, (int) item[0]);
            assertEquals(item[1], shown(main).getClass());
            assertTrue(item[1] + " sets no title", !title(main).isEmpty());
            backToHome(main);
        }

        // Item 11 signs out. The app restarts through SplashActivity with no logged-in user, and
        // the next InitialActivity shows IntroFragment.
        openMenuItem(main, 11);
        Intent next = StandIns.nextStarted(main);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!UserInfo.isUserLoggedin(app()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        InitialActivity intro = Robolectric.buildActivity(InitialActivity.class, StandIns.nextStarted(splash)).setup().get();
        assertTrue(shown(intro) instanceof IntroFragment);
    }

    /** Taps each link and returns where the intent it starts points. */
    private static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each tap must start a VIEW intent, and its data URI is returned for comparison.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }

    @Test
    public void aboutUsAndSocialMediaLinksStartTheirIntents() throws Exception {
        MainActivity main = signedIn("fan5@example.com", "secret5");
        // Item 8 opens the about screen with its links. The social media button on home opens a
        // second set of links that reuses some of the same view ids.
        openMenuItem(main, 8);
        assertEquals("https://www.facebook.com/examplelabel/", opened(main, R.id.facebook));
        assertEquals("https://www.youtube.com/examplechannel", opened(main, R.id.website));
        assertEquals("https://twitter.com/examplelabel", opened(main, R.id.twitter));
        assertEquals("http://www.label.example", opened(main, R.id.imageView2));
        assertEquals("http://www.developer.example", opened(main, R.id.imageView3));
        backToHome(main);

        main.findViewById(R.id.btn_social_media).performClick();
        idle();
        assertEquals("https://www.facebook.com/sampleartist", opened(main, R.id.facebook));
        assertEquals("https://twitter.com/sampleartist", opened(main, R.id.twitter));
        assertEquals("https://instagram.com/sampleartist/", opened(main, R.id.instagram));
        assertEquals("https://www.youtube.com/examplechannel", opened(main, R.id.youtube));
        assertEquals("http://vm.tiktok.com/sampleartist/", opened(main, R.id.tictoc));
        assertEquals("https://www.snapchat.com/add/sampleartist", opened(main, R.id.snapchat));
    }

    /** Grants what the activity asked for and hands the answer back, as the system prompt would. */
    private static void grantAsked(MainActivity main, int requestCode) {
        // The last permission request must carry this request code. The permissions are granted on
        // the application shadow, and the result is handed back through
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void theProfileIsShownEditedWithACroppedPictureAndItsPasswordChanged() throws Exception {
        MainActivity main = signedIn("fan4@example.com", "secret4");
        // Item 2 shows the stored profile of this account: its name and female gender.
        openMenuItem(main, 2);
        assertEquals("Member Four", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(main.getString(R.string.female), ((TextView) main.findViewById(R.id.gender)).getText().toString());
        main.findViewById(R.id.editLayout).performClick();
        idle();
        EditProfileFragment edit = (EditProfileFragment) shown(main);

        type(main, R.id.displayName, "Member Four Edited");
        main.findViewById(R.id.birthDate).performClick();
        idle();
        // The date picker is found by its tag in the edit fragment's child fragment manager.
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) edit.getChildFragmentManager().findFragmentByTag("FRAG_TIME_PICKER");
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) picker.getDialog();
        // DatePickerDialog months are zero-based, so (1990, 2, 5) means 5 March and the field
        // shows "05-03-1990" in day-month-year order.
        dialog.updateDate(1990, 2, 5);
        dialog.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05-03-1990", ((EditText) main.findViewById(R.id.birthDate)).getText().toString());

        main.findViewById(R.id.btnGallery).performClick();
        // The gallery button asks for two permissions one after another, request code 4 first and
        // then 2. The second request appears only after the first is granted.
        grantAsked(main, 4);
        grantAsked(main, 2);
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(main.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
        // The picked image goes back as the gallery result, which starts the crop activity with an
        // EXTRA_OUTPUT URI. The test writes the cropped file at that path, creating its
        // directories, before returning RESULT_OK.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());

        main.findViewById(R.id.btnSave).performClick();
        // Saving uploads in the background, so the test waits until the profile's display name
        // changes.
        assertTrue(StandIns.waitFor(() -> "Member Four Edited".equals(ApplicationContext.getInstance().getUserProfile().getDisplayName())));
        Profile profile = ApplicationContext.getInstance().getUserProfile();
        assertEquals("05-03-1990", profile.getBirthDate());
        String uploaded = profile.getProfileImage();
        // The file name is taken from the uploaded URL's last segment. The local copy in AppUtils'
        // profile image directory must match the bytes the server serves.
        assertArrayEquals(Files.readAllBytes(new File(AppUtils.getProfileImageDir(), uploaded.substring(uploaded.lastIndexOf('/') + 1)).toPath()), StandIns.get(uploaded));
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals("Member Four Edited", ((TextView) main.findViewById(R.id.name)).getText().toString());

        main.findViewById(R.id.editLayout).performClick();
        idle();
        // The change-password screen is reached through the edit screen's menu item.
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        idle();
        assertTrue(shown(main) instanceof ChangePasswordFragment);
        type(main, R.id.oldPassword, "secret4");
        type(main, R.id.newPassword, "changed4");
        type(main, R.id.retypePassword, "changed4");
        main.findViewById(R.id.btnChangePassword).performClick();
        answer("Your password was changed");
        // The new password is checked by sending a login straight to the server, whose reply must
        // start with Response 1.
        String login = StandIns.post("http://127.0.0.1:8080/login_v2", "{\"loginType\":0,\"email\":\"fan4@example.com\",\"password\":\"changed4\"}");
        assertTrue(login, login.startsWith("{\"Response\":1"));
    }

    @Test
    public void aSignedInUserWithoutASavedProfileStillOpensTheProfileScreen() {
        // A user id is stored but the saved profile is empty, and the profile item must still open
        // ProfileFragment.
        UserInfo.SetUserID(app(), "a1b2c3d4-0005");
        SecurePreferences.getInstance(app()).put("USER_PROFILE", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        openMenuItem(main, 2);
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void notificationSettingsLoadFromTheServerAndEachSwitchIsSaved() throws Exception {
        MainActivity main = signedIn("fan5@example.com", "secret5");
        openMenuItem(main, 5);
        android.widget.LinearLayout settings = main.findViewById(R.id.ll_settings);
        // The settings are built from the server's list as one switch per setting, with the
        // setting's id as the view id, so the chat setting is view 2.
        assertTrue(StandIns.waitFor(() -> settings.getChildCount() == 2));
        androidx.appcompat.widget.SwitchCompat chat = main.findViewById(2);
        assertEquals("Chat messages", chat.getText().toString());
        assertTrue(chat.isChecked());
        // Tapping the checked chat switch saves it, and the test polls the server until setting 2
        // reads isMuted true. A checked switch therefore means the setting is not muted.
        chat.performClick();
        assertTrue(StandIns.waitFor(() -> {
            try {
                return StandIns.post("http://127.0.0.1:8080/get_notification_setting", "{\"subscriberGuid\":\"a1b2c3d4-0005\"}")
                        .contains("{\"notificationSettingID\":2,\"name\":\"Chat messages\",\"isMuted\":true}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        // Reopening the screen reloads from the server: switch 2 is now unchecked and switch 1 is
        // still checked.
        main.onBackPressed();
        idle();
        openMenuItem(main, 5);
        assertTrue(StandIns.waitFor(() -> main.findViewById(2) != null));
        assertTrue(!((androidx.appcompat.widget.SwitchCompat) main.findViewById(2)).isChecked());
        assertTrue(((androidx.appcompat.widget.SwitchCompat) main.findViewById(1)).isChecked());
    }
}
