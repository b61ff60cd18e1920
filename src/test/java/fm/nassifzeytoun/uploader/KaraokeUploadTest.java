/*
 * Runs MainActivity under the app's ApplicationContext with a saved user id. It covers the
 * notification badge, a locked karaoke item, and karaoke takes uploaded through UploaderService.
 * AsyncTask work is queued in `work` rather than run. step() and drainUntil() run it, so each test
 * decides when background steps happen and in what order. restart() nulls the service and registry
 * singletons by reflection, so the service is rebuilt from what the app saved. Progress is read
 * back from broadcast intents and notification 900, inbox rows from InboxUploadAdapter.items, and
 * server state through StandIns.post and StandIns.get.
 */
package fm.nassifzeytoun.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.adapters.HomeMenuAdapter;
import fm.nassifzeytoun.adapters.InboxUploadAdapter;
import fm.nassifzeytoun.datalayer.Models.Inbox;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.KaraokeRecordingFragment;
import fm.nassifzeytoun.fragments.Wall.WallRepliesFragment;
import fm.nassifzeytoun.fragments.inbox.InboxItemFragment;
import fm.nassifzeytoun.fragments.inbox.InboxListFragment;
import fm.nassifzeytoun.fragments.inbox.NotificationListFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Karaoke takes uploaded in chunks to the upload stand-in (in the backend stand-in), watched from the inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class KaraokeUploadTest {
    /**
     * Saved as user_id before the activity is built, and sent again in upload calls and in
     * get_inbox bodies.
     */
    private static final String USER = "a1b2c3d4-0001";
    private static final int MIB = 1048576;
    /** The upload engine's background steps, run by the test in order instead of on a thread pool. */
    private static final ArrayDeque<Runnable> work = new ArrayDeque<>();
    private Application app;
    private MainActivity main;
    /**
     * Set only by openInbox; inboxRow and inboxRows need it set first.
     */
    private InboxListFragment inbox;

    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    @Before
    public void setUp() throws Exception {
        work.clear();
        // Each AsyncTask submitted from here on is appended to `work` instead of running.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance(app).put("user_id", USER);
        StandIns.bindPlayer();
        // Registers Picasso's content provider, which Picasso uses to obtain its context when
        // image loading starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called after MainActivity exists so upload broadcasts are received while the tests run.
        ApplicationContext.getInstance().registerUploadReceiver();
        restart();
    }

    /** What a new app process gives: the upload service and its registries built afresh from what the app saved. */
    private static void restart() throws Exception {
        // Nulling each static `instance` makes the next getCurrentInstance build a new object, as
        // a fresh process would.
        for (Class<?> c : new Class<?>[]{UploaderService.class, FileUploaderRegistry.class, KaraokeRegistry.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Builds the new service at once, so it picks up the saved pending uploads before the test
        // continues.
        UploaderService.getCurrentInstance();
    }

    /** Runs the background steps queued so far, then what they hand to the main thread. */
    private static void step() {
        // The size is read before the loop, so steps queued by these tasks wait for the next call.
        // This keeps one call equal to one round of background work.
        for (int n = work.size(); n > 0; n--)
            work.poll().run();
        // Delivers the results and callbacks the background steps posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every background step, new ones included, until the condition holds. */
    private static void drainUntil(BooleanSupplier done) throws InterruptedException {
        // Each poll runs a round of queued work and then checks the condition; it succeeds once
        // the condition holds.
        assertTrue(StandIns.waitFor(() -> {
            step();
            return done.getAsBoolean();
        }));
    }

    /**
     * Polls without running queued background work, for conditions the main thread or the server
     * settle on their own.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(StandIns.waitFor(done));
    }

    private void openInbox() {
        inbox = InboxListFragment.newInstance();
        // commitNow attaches the view synchronously, so the recycler view can be found right away.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, inbox).commitNow();
    }

    private View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null while the row is not laid out yet; callers poll until it is not null.
        return holder == null ? null : holder.itemView;
    }

    private View inboxRow(int position) {
        return row(inbox.getView().findViewById(R.id.recycler_view), position);
    }

    private List<Object> inboxRows() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) inbox.getView().findViewById(R.id.recycler_view)).getAdapter();
        // Empty until the list has an adapter, so callers can poll before data arrives.
        return adapter == null ? new ArrayList<>() : ((InboxUploadAdapter) adapter).items;
    }

    private void click(View view) {
        view.performClick();
        // Idles after the click so posted transactions and dialogs appear before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        // android.R.id.button1 is an AlertDialog's positive button.
        click(((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1));
    }

    private File take(int bytes) throws Exception {
        byte[] data = new byte[bytes];
        // The fixed seed makes the take's bytes repeatable, so they can be compared with what the
        // server stores.
        new Random(3).nextBytes(data);
        File file = new File(AppUtils.newVideoFilePath());
        Files.write(file.toPath(), data);
        return file;
    }

    private static Karaoke song() {
        return new Gson().fromJson("{\"itemGuid\":\"k1\",\"name\":\"First Song\",\"itemFilePath\":\"http://127.0.0.1:8080/files/k1.mp4\","
                + "\"itemLyricsPath\":\"http://127.0.0.1:8080/files/lk1.mp4\"}", Karaoke.class);
    }

    /** A 2.5 MiB take handed to the upload service as the playback screen does; the server is asked for its file info. */
    private String startUpload() throws Exception {
        // 5×1048576/2 bytes means three chunks: two full and one half. The single step runs the
        // file-info request queued by upload, which makes the upload appear in the pending list.
        UploaderService.getCurrentInstance().upload(take(5 * MIB / 2).getPath(), USER, "UPLOAD_TOKEN_PLACEHOLDER", 1, false, song(), "First Song");
        step();
        return pending().get(0).getFileGUID();
    }

    private List<UploadFileInfo> pending() {
        return UploaderService.getCurrentInstance().getPengingUploades();
    }

    private boolean inProgress(String guid) {
        return UploaderService.getCurrentInstance().isInProgress(guid);
    }

    private Notification notification() {
        // Null once the service has removed the upload notification.
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(900);
    }

    /** Taps the pause/play button of the upload's notification. */
    private void tapNotificationButton() {
        // The notification's RemoteViews are inflated into a throwaway layout, so ivStop can be
        // clicked as a real view.
        click(notification().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.ivStop));
    }

    /** The chunk numbers and percentages the upload service reported, in order. */
    private List<Integer> reported(String extra) {
        // Every ACTION_ON_UPDATE broadcast in the order sent; -1 marks an intent without the
        // extra.
        List<Integer> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (UploadBroadcasts.ACTION_ON_UPDATE.equals(intent.getAction()))
                values.add(intent.getIntExtra(extra, -1));
        return values;
    }

    private boolean inboxShows(String guid) {
        for (Object item : inboxRows())
            if (item instanceof Inbox && guid.equals(((Inbox) item).getId()))
                return true;
        return false;
    }

    @Test
    public void readingANotificationMarksItOnTheServerTheBadgeFollowsAndItsScreenOpens() throws Exception {
        // The badge starts at 1 for the unread notification. Opening row 0 marks it read on the
        // server, and the badge must drop to 0.
        waitFor(() -> HomeMenuAdapter.badgeCount == 1);
        NotificationListFragment list = NotificationListFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commitNow();
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        // Waits until a second row is laid out, so the list has loaded before row 0 is clicked.
        waitFor(() -> row(rows, 1) != null);
        click(row(rows, 0));
        waitFor(() -> HomeMenuAdapter.badgeCount == 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WallRepliesFragment);
    }

    @Test
    public void aLockedKaraokeItemOffersThePurchasingOptions() throws Exception {
        click(main.findViewById(R.id.btn_karaoke));
        RecyclerView rows = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recycler_view);
        waitFor(() -> row(rows, 1) != null);
        // Row 1 is a locked item, so tapping it should add the fragment tagged PurchasingOptions.
        click(row(rows, 1));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions") != null);
    }

    @Test
    public void aSavedTakeGoesUpInChunksPausedAndResumedFromItsNotificationThenShowsInTheInbox() throws Exception {
        String take = take(5 * MIB / 2).getPath();
        byte[] sung = Files.readAllBytes(new File(take).toPath());
        // Each file gets a 3000 ms duration for ShadowMediaPlayer: the take and the karaoke video
        // stored under k1's name. Without it, the playback screen could not prepare them.
        for (String media : new String[]{take, AppUtils.getVideosDir() + AppUtils.getVideoName("k1")})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(3000, 0));
        KaraokeRecordingFragment playback = KaraokeRecordingFragment.newInstance(song(), take);
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, playback).commitNow();
        click(playback.getView().findViewById(R.id.btnSave));
        // Runs the file-info request that btnSave queued, so the upload is pending and running.
        step();
        String guid = pending().get(0).getFileGUID();
        assertTrue(inProgress(guid));
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        tapNotificationButton();
        // The first tap pauses. The step runs whatever was already queued, and pendingChunks 0
        // shows no chunk was confirmed before the pause.
        step();
        assertFalse(inProgress(guid));
        assertEquals(0, pending().get(0).getPendingChunks());

        tapNotificationButton();
        assertTrue(inProgress(guid));
        // The second tap resumes. drainUntil runs all steps, including those queued along the way,
        // until nothing is pending.
        drainUntil(() -> pending().isEmpty());
        // One update per chunk of the three, in order 0, 1, 2, with the percentage reaching 100 on
        // the last.
        assertEquals(Arrays.asList(0, 1, 2), reported(UploadBroadcasts.TAG_PROCEEDED_CHUNK_NUMBER));
        assertEquals(Arrays.asList(33, 66, 100), reported(UploadBroadcasts.TAG_PROGRESS_PERCENTAGE));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UploadBroadcasts.ACTION_ON_UPLOAD_FINISH.equals(i.getAction())));
        assertNull(notification());

        openInbox();
        waitFor(() -> inboxShows(guid));
        assertTrue(inboxRows().get(0) instanceof Inbox);
        // The file the server lists for the inbox item has exactly the bytes that were recorded,
        // so the chunks were joined in order.
        assertArrayEquals(sung, StandIns.get(((Inbox) inboxRows().get(0)).getItemFilePath()));
    }

    @Test
    public void anUploadIsPausedResumedAndCancelledFromItsInboxRow() throws Exception {
        String guid = startUpload();
        openInbox();
        // The progress bar is visible while the upload runs.
        waitFor(() -> inboxRow(0) != null && inboxRow(0).findViewById(R.id.pb).getVisibility() == View.VISIBLE);

        // Each ivAction tap toggles the upload. Paused shows ivDelete and running hides it, so the
        // three taps go pause, resume, pause.
        click(inboxRow(0).findViewById(R.id.ivAction));
        assertFalse(inProgress(guid));
        waitFor(() -> inboxRow(0) != null && inboxRow(0).findViewById(R.id.ivDelete).getVisibility() == View.VISIBLE);
        click(inboxRow(0).findViewById(R.id.ivAction));
        assertTrue(inProgress(guid));
        waitFor(() -> inboxRow(0) != null && inboxRow(0).findViewById(R.id.ivDelete).getVisibility() == View.GONE);
        click(inboxRow(0).findViewById(R.id.ivAction));
        waitFor(() -> inboxRow(0) != null && inboxRow(0).findViewById(R.id.ivDelete).getVisibility() == View.VISIBLE);

        click(inboxRow(0).findViewById(R.id.ivDelete));
        // Deleting asks for confirmation; only after it the pending list and notification are
        // gone.
        confirm();
        assertTrue(pending().isEmpty());
        assertNull(notification());
        waitFor(() -> !inboxRows().isEmpty() && inboxRows().get(0) instanceof Inbox);
        // Runs steps still queued from before the cancel; no chunk update may be reported
        // afterwards.
        step();
        assertTrue(reported(UploadBroadcasts.TAG_PROCEEDED_CHUNK_NUMBER).isEmpty());
    }

    @Test
    public void anUnfinishedUploadResumesAfterARestartSendingOnlyTheChunksTheServerLacks() throws Exception {
        String guid = startUpload();
        // Drops the queued chunk steps, so none of them run, as if the process died right after
        // the file-info reply.
        work.clear();
        // Parts are named from 1, so part_2.3 is chunk number 1. Posting it straight to the server
        // leaves only chunks 0 and 2 to be sent after the restart.
        StandIns.post("http://127.0.0.1:8080/upload/Client/API_SaveKaraoke_Chunks.ashx",
                "fileGuid=" + guid + "&chunkName=" + guid + ".part_2.3&file=part&itemGuid=k1&subscriberGuid=" + USER);

        restart();
        drainUntil(() -> pending().isEmpty());
        assertEquals(Arrays.asList(0, 2), reported(UploadBroadcasts.TAG_PROCEEDED_CHUNK_NUMBER));
        openInbox();
        waitFor(() -> inboxShows(guid));
    }

    @Test
    public void theInboxListsPendingUploadsFirstAndAnItemPlaysIsSharedAndDeletedOnTheServer() throws Exception {
        startUpload();
        openInbox();
        waitFor(() -> inboxShows("i1"));
        List<Object> rows = inboxRows();
        // The pending upload's row comes first, ahead of the server's inbox items, so the search
        // for i1 starts at 1.
        assertFalse(rows.get(0) instanceof Inbox);
        int position = 1;
        while (!"i1".equals(((Inbox) rows.get(position)).getId()))
            position++;
        click(inboxRow(position));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof InboxItemFragment);

        JCVideoPlayer player = shown.getView().findViewById(R.id.jcVideoPlayerStandard);
        ArrayList<View> play = new ArrayList<>();
        // The player's Play control is found by its text, then clicked to start the video.
        player.findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_TEXT);
        click(play.get(0));
        VideoView video = (VideoView) player.getChildAt(0);
        assertEquals("http://127.0.0.1:8080/files/i1.mp4", shadowOf(video).getVideoPath());
        // START means the VideoView was told to play the item's file.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        View share = shown.getView().findViewById(R.id.btn_share);
        click(share);
        confirm();
        // After confirming, the share button hides and the server's inbox reports i1 as shared.
        waitFor(() -> share.getVisibility() == View.GONE);
        String body = "{\"subscriberGuid\":\"" + USER + "\"}";
        assertTrue(StandIns.post("http://127.0.0.1:8080/get_inbox", body).matches(".*\"itemGuid\":\"i1\"[^}]*\"shared\":true.*"));

        click(shown.getView().findViewById(R.id.btn_delete));
        // Deleting returns to the inbox list, and i1 is gone from the server's inbox.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InboxListFragment);
        assertFalse(StandIns.post("http://127.0.0.1:8080/get_inbox", body).contains("\"i1\""));
    }
}
