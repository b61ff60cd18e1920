/*
 * Tests the wall screen of MainActivity under Robolectric, with the backend started afresh around
 * every test by the @Rule. Results are checked both on screen and in the backend's request log
 * file. Static helpers sign in through the login endpoint, open the wall from home and lay out the
 * XRecyclerView lists so their rows exist. Others find rows by their R.id.text body, page a list,
 * pick from list dialogs, and hand gallery, crop and preview results back through the activity
 * shadows. Tests cover the three feeds with paging, posting, deleting, reporting and a blocked
 * poster; photo, video and voice posts; full-screen previews, profile opening and likes; and user
 * search.
 */
package fm.nassifzeytoun.fragments.Wall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.adapters.Wall.ViewHolderAudioLeft;
import fm.nassifzeytoun.adapters.Wall.ViewHolderAudioRight;
import fm.nassifzeytoun.chat.record.MyMediaPlayer;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPost;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.CropImageActivity;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.PreviewImageActivity;
import fm.nassifzeytoun.ui.PreviewVideoActivity;

/** The wall opened from home on the backend stand-in: feeds, posts of each kind, previews, likes, user search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class WallFragmentTest {

    @Rule
    public final ExternalResource backend = StandIns.backendRule();

    @Before
    public void forgetPreferences() {
        // Drops the static SecurePreferences instance so each test gets a new one instead of the
        // previous test's.
        SecurePreferences.instance = null;
    }

    /**
     * Rereads the whole log on every call; the IOException is rethrown unchecked so the method can
     * be used inside wait conditions.
     */
    static String log() {
        try {
            return new String(Files.readAllBytes(new File("target/stand-in-8080.log").toPath()));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void await(BooleanSupplier done) throws Exception {
        assertTrue(StandIns.waitFor(done));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the stand-in and keeps the profile it answers, as the login screen does (no chat account: no XMPP server here). */
    static void signIn(String email, String password) throws Exception {
        // Posts the credentials with loginType 0; xmppJid is then removed from Data so Gson leaves
        // that Profile field unset.
        JsonObject login = JsonParser.parseString(StandIns.post("http://127.0.0.1:8080/login_v2",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"loginType\":0}")).getAsJsonObject();
        login.getAsJsonObject("Data").remove("xmppJid");
        Profile profile = new Gson().fromJson(login.get("Data"), Profile.class);
        ApplicationContext.getInstance().saveUserProfile(profile);
        // The profile's subscriber GUID becomes the user id that later wall actions read.
        UserInfo.SetUserID(RuntimeEnvironment.getApplication(), profile.getSubscriberGuid());
    }

    /** Opens the wall from home. */
    static MainActivity openWall() {
        StandIns.bindPlayer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btn_wall).performClick();
        idle();
        return main;
    }

    /**
     * Child fragments of the container's fragment, which the first test expects to be three feed
     * tabs.
     */
    static List<Fragment> tabs(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments();
    }

    static XRecyclerView list(Fragment f, int id) {
        XRecyclerView list = f.getView().findViewById(id);
        // Lays the list out at 1000x20000 before each read, so rows bound since the last pass
        // become children; the height leaves room for every row of these short feeds.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /**
     * Rows without an R.id.text view are skipped, so the result can be shorter than the adapter's
     * item count.
     */
    static List<String> bodies(Fragment f, int id) {
        List<String> out = new ArrayList<>();
        XRecyclerView list = list(f, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    /**
     * The first row whose text equals body exactly, or null.
     */
    static View row(Fragment f, int id, String body) {
        XRecyclerView list = list(f, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(body)) return list.getChildAt(i);
        }
        return null;
    }

    private static List<String> bodies(Fragment wall) {
        return bodies(wall, R.id.recycler_view);
    }

    private static View row(Fragment wall, String body) {
        return row(wall, R.id.recycler_view, body);
    }

    static void loadMore(XRecyclerView list) {
        // Scrolls to the last item and advances the looper 300 ms to settle; the idle scroll state
        // reported next is the event that requests the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Taps the entry at index in the list dialog on screen. */
    static void choose(int index) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Gets the row view from the adapter and passes it along, so the item listener receives a
        // real view.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        idle();
    }

    /** Opens the attach menu of the screen and picks a kind (0 photo, 1 video) from the gallery. */
    static void attachFromGallery(Fragment f, int kind) {
        // Two list dialogs follow one another: the first picks the kind, the second takes entry 1.
        f.getView().findViewById(R.id.attach_btn).performClick();
        idle();
        choose(kind);
        choose(1);
    }

    static Uri file(String suffix) throws Exception {
        // A temp file holding a 40x30 PNG; the suffix only sets the name's ending, so a ".mp4"
        // file still holds PNG bytes.
        File f = File.createTempFile("picked", suffix);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** The gallery hands back a photo; the user crops it, writes its caption and sends it; returns the file sent. */
    static String cropAndCaption(MainActivity main, String caption) throws Exception {
        ShadowActivity shadow = shadowOf(main);
        // Results are handed back in turn: the gallery's to main, the preview's to crop, then
        // crop's to main, each taken from the activity that was launched.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file(".png")));
        idle();
        Intent toCrop = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        idle();
        crop.findViewById(R.id.tv_done).performClick();
        Intent toCaption = shadowOf(crop).getNextStartedActivityForResult().intent;
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, toCaption).setup().get();
        ((EditText) preview.findViewById(R.id.et_caption)).setText(caption);
        preview.findViewById(R.id.btn_send).performClick();
        // Feeding the preview result back is what makes the crop activity finish, as asserted
        // next.
        shadowOf(crop).receiveResult(toCaption, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(crop.isFinishing());
        shadow.receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The crop result's image_file_path extra names the file that was sent.
        return shadowOf(crop).getResultIntent().getStringExtra("image_file_path");
    }

    /** The stand-in's record of a multipart post to the endpoint with the given type field and file name ending. */
    static boolean posted(String endpoint, String typeField, String type, String fileEnd) {
        // Needs a line starting "POST /endpoint ", the type field with that value, a file value
        // ending in fileEnd (dots escaped for the regex) and a final "-> 1"; posted("post_wall",
        // "postType", "3", ".mp4") therefore needs "postType":"3" and a file such as "x.mp4".
        for (String line : log().split("\n"))
            if (line.startsWith("POST /" + endpoint + " ") && line.contains("\"" + typeField + "\":\"" + type + "\"")
                    && line.matches(".*\"file\":\"[^\"]*" + fileEnd.replace(".", "\\.") + "\".*") && line.endsWith("-> 1"))
                return true;
        return false;
    }

    @Test
    public void theFeedsLoadAndPageAPostShowsAndABlockedPosterGetsTheContactDialog() throws Exception {
        UserInfo.SetUserID(RuntimeEnvironment.getApplication(), "a1b2c3d4-0001");
        MainActivity main = openWall();
        List<Fragment> tabs = tabs(main);
        assertEquals(3, tabs.size());
        Fragment pub = tabs.get(0);
        // The public tab starts with two posts and the other two tabs with one each.
        await(() -> bodies(pub).size() == 2 && bodies(tabs.get(1)).size() == 1 && bodies(tabs.get(2)).size() == 1);
        assertEquals(Arrays.asList("Great concert", "Hello fans"), bodies(pub));
        assertEquals(Arrays.asList("First on the wall"), bodies(tabs.get(1)));
        assertEquals(Arrays.asList("Hello fans"), bodies(tabs.get(2)));
        loadMore(list(pub, R.id.recycler_view));
        // Paging appends "First on the wall" as the third public post.
        await(() -> bodies(pub).size() == 3);
        assertEquals("First on the wall", bodies(pub).get(2));

        ((EditText) pub.getView().findViewById(R.id.text_input)).setText("hello wall");
        pub.getView().findViewById(R.id.send_btn).performClick();
        // Two rows with the new post first show the feed was refilled, not appended to.
        await(() -> bodies(pub).size() == 2 && bodies(pub).get(0).equals("hello wall"));
        // A text-only post is sent with postType "0".
        assertTrue(log().contains("/post_wall {") && log().contains("\"postBody\":\"hello wall\",\"postType\":\"0\""));
        row(pub, "hello wall").findViewById(R.id.btn_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, "Great concert" is back at the top.
        await(() -> bodies(pub).size() == 2 && bodies(pub).get(0).equals("Great concert"));

        row(pub, "Great concert").findViewById(R.id.btn_report).performClick();
        idle();
        // The report dialog is a platform fragment, so it is found with getFragmentManager rather
        // than the support manager.
        View report = main.getFragmentManager().findFragmentByTag("ReportWallPostDialog").getView();
        ((EditText) report.findViewById(R.id.description)).setText("Spam");
        report.findViewById(R.id.btnSubmit).performClick();
        // The logged request carries reason "reason" together with the typed description and the
        // post's GUID w3.
        await(() -> log().contains("\"postGuid\":\"w3\",\"reportReason\":\"reason\",\"reportDescription\":\"Spam\"} -> 1"));

        // Signing in as another account makes the next send open NoPostBlockedDialog with the
        // server's message while the feed stays as it was.
        signIn("new@example.com", "secret2");
        ((EditText) pub.getView().findViewById(R.id.text_input)).setText("let me in");
        pub.getView().findViewById(R.id.send_btn).performClick();
        await(() -> pub.getParentFragmentManager().findFragmentByTag("NoPostBlockedDialog") != null);
        Fragment dialog = pub.getParentFragmentManager().findFragmentByTag("NoPostBlockedDialog");
        assertEquals("Posting is blocked", dialog.getArguments().getString("errorMessage"));
        assertEquals("Great concert", bodies(pub).get(0));
    }

    @Test
    public void aCroppedPhotoWithItsCaptionAVideoAndARecordedClipArePostedAndShow() throws Exception {
        signIn("artist@example.com", "artist99");
        MainActivity main = openWall();
        Fragment pub = tabs(main).get(0);
        await(() -> bodies(pub).size() == 2);
        assertEquals(View.VISIBLE, pub.getView().findViewById(R.id.record_button).getVisibility());
        // With nothing typed, the record button shows and the send button is invisible.
        assertEquals(View.INVISIBLE, pub.getView().findViewById(R.id.send_btn).getVisibility());

        attachFromGallery(pub, 0);
        String photo = cropAndCaption(main, "Backstage");
        await(() -> "Backstage".equals(bodies(pub).get(0)));
        // postType 1 with a .png file is the photo post.
        assertTrue(posted("post_wall", "postType", "1", ".png"));
        assertEquals(View.VISIBLE, row(pub, "Backstage").findViewById(R.id.mediaImage).getVisibility());
        row(pub, "Backstage").findViewById(R.id.mediaImage).performClick();
        idle();
        WallPost shown = main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getParcelable("post");
        // The preview screen receives the post under "post"; downloading its media has to return
        // the same bytes as the file sent.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), StandIns.get(shown.getPostMedia()));
        main.getSupportFragmentManager().popBackStackImmediate();

        attachFromGallery(pub, 1);
        ShadowActivity shadow = shadowOf(main);
        // The picked ".mp4" file is delivered as the gallery result, and the video preview is
        // built from the intent that followed.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file(".mp4")));
        idle();
        Intent toPreview = shadow.getNextStartedActivityForResult().intent;
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, toPreview).setup().get();
        ((EditText) preview.findViewById(R.id.et_caption)).setText("On stage");
        preview.findViewById(R.id.btn_send).performClick();
        shadow.receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        await(() -> "On stage".equals(bodies(pub).get(0)));
        // postType 3 with a .mp4 file is the video post.
        assertTrue(posted("post_wall", "postType", "3", ".mp4"));
        assertEquals(View.VISIBLE, row(pub, "On stage").findViewById(R.id.btn_play).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = pub.getView().findViewById(R.id.record_button);
        // With RECORD_AUDIO granted, the touch is held for 1500 ms of looper time before release;
        // the upload appears as postType 2 with a .mp3 file.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> posted("post_wall", "postType", "2", ".mp3"));
        await(() -> list(pub, R.id.recycler_view).findViewHolderForAdapterPosition(1) instanceof ViewHolderAudioRight);
    }

    @Test
    public void mediaOpensFullScreenAnAvatarOpensItsProfileAndALikeSendsNothing() throws Exception {
        // Every media file reports a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Seeds audio, clip and photo posts directly, form-encoded, as another subscriber; the
        // first page shows Photo then Clip, and the audio row appears at adapter position 3 only
        // after paging.
        StandIns.post("http://127.0.0.1:8080/post_wall", "subscriberGuid=a1b2c3d4-0003&postType=2&postBody=60000&file=song.mp3");
        StandIns.post("http://127.0.0.1:8080/post_wall", "subscriberGuid=a1b2c3d4-0003&postType=3&postBody=Clip&file=clip.mp4");
        StandIns.post("http://127.0.0.1:8080/post_wall", "subscriberGuid=a1b2c3d4-0003&postType=1&postBody=Photo&file=photo.jpg");
        signIn("fan@example.com", "secret1");
        MainActivity main = openWall();
        Fragment pub = tabs(main).get(0);
        await(() -> bodies(pub).equals(Arrays.asList("Photo", "Clip")));
        loadMore(list(pub, R.id.recycler_view));
        await(() -> list(pub, R.id.recycler_view).findViewHolderForAdapterPosition(3) instanceof ViewHolderAudioLeft);
        list(pub, R.id.recycler_view).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.play).performClick();
        assertTrue(MyMediaPlayer.getMediaPlayer().isPlaying());

        row(pub, "Photo").findViewById(R.id.mediaImage).performClick();
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WallPreviewFragment);
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.iv_wall_preview).getVisibility());
        assertEquals(View.GONE, shown.getView().findViewById(R.id.video_player).getVisibility());
        main.getSupportFragmentManager().popBackStackImmediate();

        row(pub, "Clip").findViewById(R.id.btn_play).performClick();
        idle();
        shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WallPreviewFragment);
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.video_player).getVisibility());
        assertEquals(View.GONE, shown.getView().findViewById(R.id.iv_wall_preview).getVisibility());
        ((JCVideoPlayer) shown.getView().findViewById(R.id.video_player)).startVideo();
        // Starting the full-screen video leaves the shared MyMediaPlayer not playing.
        assertFalse(MyMediaPlayer.getMediaPlayer().isPlaying());
        main.getSupportFragmentManager().popBackStackImmediate();
        View clip = list(pub, R.id.recycler_view).findViewHolderForAdapterPosition(3).itemView;
        // Back on the wall, the audio row shows play again and restarts.
        assertEquals(View.VISIBLE, clip.findViewById(R.id.play).getVisibility());
        clip.findViewById(R.id.play).performClick();
        assertTrue(MyMediaPlayer.getMediaPlayer().isPlaying());

        row(pub, "Clip").findViewById(R.id.image).performClick();
        idle();
        shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Tapping the avatar opens a screen whose subscriberGuid argument is the poster's.
        assertEquals("a1b2c3d4-0003", shown.getArguments().getString("subscriberGuid"));
        main.getSupportFragmentManager().popBackStackImmediate();

        // Comparing log line counts proves that a like sends no request, whether signed in (no
        // dialog) or with an empty user id (a dialog shows).
        int calls = log().split("\n").length;
        row(pub, "Clip").findViewById(R.id.like_layout).performClick();
        idle();
        assertEquals(calls, log().split("\n").length);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        UserInfo.SetUserID(main, "");
        row(pub, "Clip").findViewById(R.id.like_layout).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(calls, log().split("\n").length);
    }

    @Test
    public void aUserFoundBySearchOpensOnTheirOwnWall() throws Exception {
        signIn("fan@example.com", "secret1");
        MainActivity main = openWall();
        // Calls onOptionsItemSelected directly with a RoboMenuItem for R.id.search instead of
        // clicking the toolbar.
        main.getSupportFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.search));
        idle();
        Fragment search = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) search.getView().findViewById(R.id.search_view)).setText("fan");
        XRecyclerView results = search.getView().findViewById(R.id.recycler_view);
        // Waits for the adapter to report 2 + 2 items after typing "fan".
        await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2 + 2);
        loadMore(list(search, R.id.recycler_view));
        // The next-page request carries the last subscriber GUID seen and the displayName filter.
        await(() -> log().contains("\"lastSubscriberGUID\":\"a1b2c3d4-0002\",\"languageID\":\"\",\"displayName\":\"fan\"} -> 1"));

        // The item at adapter position 2 opens that user's wall, loaded through
        // get_wall_posts_subscriber.
        list(search, R.id.recycler_view).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        Fragment wall = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(wall instanceof WallFragment);
        await(() -> bodies(wall).equals(Arrays.asList("Great concert")));
        assertTrue(log().contains("/get_wall_posts_subscriber {"));
    }
}
