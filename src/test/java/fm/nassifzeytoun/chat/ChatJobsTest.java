package fm.nassifzeytoun.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.chat.chat.ChatModel;
import fm.nassifzeytoun.chat.chat.ChatPageActivity;
import fm.nassifzeytoun.chat.chatwithnassif.NassifChatPageActivity;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.chat.provider.LinksContract;
import fm.nassifzeytoun.chat.xmpp.XMPP;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.fragments.chat.ChatFragment;
import fm.nassifzeytoun.fragments.chat.ChatFriendsFragment;
import fm.nassifzeytoun.fragments.chat.ChatListFragment;
import fm.nassifzeytoun.fragments.chat.UserProfileFragment;
import fm.nassifzeytoun.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat jobs from home's chat button, signed in as the stand-in's fan1, against the backend
 * stand-in, the chat upload stand-in and the XMPP server (started by stubs/xmpp/start-xmpp.sh when
 * not running); the test plays fan2 over its own XMPP connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private Application app;
    private MainActivity main;
    /**
     * Kept so teardown can destroy a page a test left open; open() sets it, and a test that closes
     * the page itself sets it back to null.
     */
    private ActivityController<ChatPageActivity> chatPage;
    private ActivityController<NassifChatPageActivity> artistPage;
    /**
     * The intent-for-result the history row started. Tests reuse it to reopen the same
     * conversation and to hand MainActivity a result for it.
     */
    private ShadowActivity.IntentForResult opened;
    /**
     * The test's own XMPP connection; despite the name, signIn also uses it for the artist account
     * and for a newly registered user.
     */
    private XMPPTCPConnection fan2;
    /**
     * Filled by the stanza listener added in signIn and drained with timeouts by receivedByFan2;
     * messages that no predicate matched are dropped there.
     */
    private final LinkedBlockingQueue<Message> toFan2 = new LinkedBlockingQueue<>();

    @AfterClass
    public static void stopServers() throws InterruptedException {
        StandIns.stopAll();
    }

    @Before
    public void signInAndOpenHome() throws Exception {
        StandIns.backend();
        StandIns.serve(8082, "stubs/chatupload/ChatUploadStub.java");
        StandIns.serve(5222, "stubs/xmpp/start-xmpp.sh");
        app = RuntimeEnvironment.getApplication();
        // The backend's login answer wraps the profile in a "Data" object, which is parsed
        // straight into the app's Profile model.
        JsonObject login = new Gson().fromJson(StandIns.post(app.getString(R.string.api_base_url) + "login_v2",
                "{\"email\":\"fan@example.com\",\"password\":\"secret1\",\"loginType\":0}"), JsonObject.class);
        Profile profile = new Gson().fromJson(login.get("Data"), Profile.class);
        // Storing the profile and the user id before MainActivity is built makes home open in the
        // signed-in state.
        ApplicationContext.getInstance().saveUserProfile(profile);
        UserInfo.SetUserID(app, profile.getSubscriberGuid());
        // bindPlayer also binds an XmppService, but the next lines register this test's own
        // instance for the chat component. Binding then reaches the same service object that
        // receives the start command below.
        StandIns.bindPlayer();
        XmppService xmpp = Robolectric.buildService(XmppService.class).create().get();
        ComponentName xmppName = new ComponentName(app, XmppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(xmppName), xmppName, xmpp.onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records startService calls without running them. nextService takes the
        // intent MainActivity queued and throws if there was none; it is then handed to
        // onStartCommand as Android would.
        xmpp.onStartCommand(nextService(XmppService.class), 0, 1);
        // Runs what MainActivity and the service posted to the main looper before the test starts
        // tapping.
        idle();
    }

    @After
    public void signOut() {
        // A chat page left open would lay out while the next test's setup idles, before Robolectric has its application.
        if (chatPage != null)
            chatPage.pause().stop().destroy();
        // The artist page is built in its own controller, so it needs its own shutdown.
        if (artistPage != null)
            artistPage.pause().stop().destroy();
        // Lets destroy callbacks posted by the pages run before the shared connection is dropped.
        idle();
        // XMPP.connection and XMPP.instance are static and survive between tests in one JVM. They
        // are cleared so the next test's service makes a new connection.
        if (XMPP.connection != null)
            XMPP.connection.disconnect();
        XMPP.connection = null;
        XMPP.instance = null;
        // Resets the app's connecting flag to false, so the next test's service starts from a
        // not-connecting state.
        ApplicationContext.setXmppConnecting(false);
        if (fan2 != null)
            fan2.disconnect();
    }

    /** The service the app started, as Android would hand it over. */
    private Intent nextService(Class<?> service) {
        // Consumes the started-service queue in order, discarding other services' intents, and
        // returns the first whose component class matches.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName()))
                return i;
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * waitFor checks up to 150 times, advancing the main looper 200 ms and sleeping 50 ms in real
     * time between checks. A condition still false after that fails the test.
     */
    private static void await(BooleanSupplier done) throws Exception {
        assertTrue(StandIns.waitFor(done));
    }

    /**
     * The ChatFragment in the container hosts the chat tabs as child fragments; the tests expect
     * index 0 to be the chat list and index 1 the friends list.
     */
    private Fragment tab(int index) {
        return ((ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container))
                .getChildFragmentManager().getFragments().get(index);
    }

    /** The list's rows, laid out; the list's first and last positions are its refresh header and footer. */
    private static RecyclerView rows(View list) {
        // A zero measure spec is UNSPECIFIED. Laying the list out at 1000 x 3000 then attaches its
        // rows as children, so getChildAt(1) is the first real row after the header.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return (RecyclerView) list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Home's chat button, then the history row of fan2. */
    private ChatPageActivity openChatWithFan2() throws Exception {
        // The chat tab loads its history through the backend and the local chats, so the test
        // waits until the list fragment's view exists and its RecyclerView has an adapter.
        main.findViewById(R.id.btn_chat).performClick();
        idle();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment
                && tab(0) instanceof ChatListFragment && tab(0).getView() != null
                && ((RecyclerView) tab(0).getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        // Child 1 is the first data row. Its name comes from the backend's profile for fan2 and
        // must read "New Fan".
        View row = rows(tab(0).getView().findViewById(R.id.recycler_view)).getChildAt(1);
        assertEquals("New Fan", text(row, R.id.name));
        // The row starts the chat page for a result, and opened keeps that request. The page is
        // then built from the same intent, so it sees exactly what the app passed.
        row.findViewById(R.id.linear_layout).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("fan2", opened.intent.getStringExtra("USER_JID"));
        return open(opened.intent);
    }

    /** On a device the app's external files lie inside external storage (file_paths' external-path); Robolectric keeps them apart. */
    private void externalFilesInExternalStorage() throws Exception {
        // Points external storage at a folder three levels above the app's external files
        // directory, so that directory lies inside the external root FileProvider resolves.
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath().getParent().getParent().getParent());
        // FileProvider keeps the roots it read first, in an earlier test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private ChatPageActivity open(Intent intent) {
        // setup() runs create, start and resume, and the idle lets the page's posted work, such as
        // loading the stored conversation, finish.
        chatPage = Robolectric.buildActivity(ChatPageActivity.class, intent).setup();
        idle();
        return chatPage.get();
    }

    private void signInFan2() throws Exception {
        signIn("fan2", "fan2pass");
    }

    /** The other user (fan2, or the artist) over its own XMPP connection. */
    private void signIn(String user, String password) throws Exception {
        // Connects to the host named by the app's xmpp_server string on the app's xmpp_port, with
        // TLS turned off to match the local server. The domain is the same string, so JIDs read
        // user@<xmpp_server>.
        fan2 = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password).setXmppDomain(app.getString(R.string.xmpp_server))
                .setHostAddress(java.net.InetAddress.getByName(app.getString(R.string.xmpp_server))).setPort(app.getResources().getInteger(R.integer.xmpp_port))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // Only chat-type messages reach the queue; receipts the app sends back with no body are
        // also chat messages, which receivedByFan2 matches by stanza id.
        fan2.addSyncStanzaListener(p -> toFan2.add((Message) p), MessageTypeFilter.CHAT);
        // connect() and login() block until the account is authenticated, so fromFan2 can send
        // straight away.
        fan2.connect().login();
    }

    /**
     * Each of up to 100 rounds advances the main looper 200 ms so the app's handlers send, then
     * polls the queue with 200 ms waits until it is empty. The first message passing the predicate
     * is returned; others are lost.
     */
    private Message receivedByFan2(Predicate<Message> which) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Message m; (m = toFan2.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS)) != null; )
                if (which.test(m))
                    return m;
        }
        throw new AssertionError("fan2 got no such message");
    }

    private void fromFan2(String id, String body) throws Exception {
        // Addressed to fan1's bare JID, so the server delivers it to the app's signed-in resource.
        Message m = new Message(JidCreate.from("fan1@" + app.getString(R.string.xmpp_server)), Message.Type.chat);
        // The stanza id is set by hand because the app matches receipts by id: tests send
        // "88_<id>" and "99_<id>" with a null body to move a sent message's status.
        m.setStanzaId(id);
        m.setBody(body);
        fan2.sendStanza(m);
    }

    /**
     * Looks up the stored chat row by its idChat column and reads its status column. It returns -1
     * when no row matches, which lets a test wait for a message to be stored at all.
     */
    private static int status(String idChat) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatContract.Entry.CONTENT_URI, null,
                "idChat = ?", new String[]{idChat}, null);
        int status = c.moveToFirst() ? c.getInt(c.getColumnIndex("status")) : -1;
        c.close();
        return status;
    }

    /**
     * Stores a past message from fan2 in the local chats, so the history tab has a fan2 row and
     * shows "see you" as its last text.
     */
    private void earlierChatWithFan2() {
        XmppMessage earlier = new XmppMessage();
        earlier.setMsg("see you");
        earlier.setMedia(new ArrayList<>());
        ChatContract.insertChat(ChatModel.createChatModel(earlier, "1000", "fan2", false), app);
    }

    @Test
    public void chatListAndFriendsComeFromTheStandInAndTheLocalChats() throws Exception {
        earlierChatWithFan2();
        // openChatWithFan2 already checks the row's name; this test then checks the row's last
        // text and counts.
        openChatWithFan2();
        View row = rows(tab(0).getView().findViewById(R.id.recycler_view)).getChildAt(1);
        assertEquals("see you", text(row, R.id.text));
        // Three items are the refresh header, the one fan2 row and the footer.
        assertEquals(3, ((RecyclerView) tab(0).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        await(() -> tab(1) instanceof ChatFriendsFragment && tab(1).getView() != null
                && ((RecyclerView) tab(1).getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView friends = rows(tab(1).getView().findViewById(R.id.recycler_view));
        // The friends list also counts header, one friend and footer, and its first real row is
        // the backend's "New Fan".
        assertEquals(3, friends.getAdapter().getItemCount());
        assertEquals("New Fan", text(friends.getChildAt(1), R.id.name));
    }

    @Test
    public void textGoesBothWaysOverXmppWithItsTicks() throws Exception {
        signInFan2();
        earlierChatWithFan2();
        // The app's own service must be signed in before sending; otherwise the text would not go
        // out and receivedByFan2 would time out.
        await(() -> XMPP.connection != null && XMPP.connection.isAuthenticated());
        ChatPageActivity chat = openChatWithFan2();
        ((TextView) chat.findViewById(R.id.text_input)).setText("hello fan2");
        chat.findViewById(R.id.send_btn).performClick();
        idle();
        Message sent = receivedByFan2(m -> m.getBody() != null && m.getBody().contains("hello fan2"));
        assertEquals("fan1@127.0.0.1/android", sent.getFrom().toString());
        // The app sends its text wrapped in a JSON XmppMessage, so the body is parsed before the
        // text is compared.
        assertEquals("hello fan2", new Gson().fromJson(sent.getBody(), XmppMessage.class).getMsg());
        String id = sent.getStanzaId();
        // The stored status of the sent message goes 2 after sending, then 3 after fan2 sends a
        // body-less stanza with id "88_<id>", then 4 after "99_<id>". Each await ties one step to
        // one stanza.
        await(() -> status(id) == 2);
        fromFan2("88_" + id, null);
        await(() -> status(id) == 3);
        fromFan2("99_" + id, null);
        await(() -> status(id) == 4);

        // The current time in milliseconds gives the reply an id no earlier run used, so the
        // receipt ids below are unique.
        String reply = String.valueOf(System.currentTimeMillis());
        fromFan2(reply, "{\"msg\":\"hi fan1\",\"isPushEnable\":true,\"media\":[]}");
        // On receiving fan2's text, the app answers with two stanzas carrying the reply's id
        // prefixed by "88_" and then "99_". Waiting for both in order checks it sends both.
        receivedByFan2(m -> ("88_" + reply).equals(m.getStanzaId()));
        receivedByFan2(m -> ("99_" + reply).equals(m.getStanzaId()));
        RecyclerView conversation = chat.findViewById(R.id.chats_recyclerview);
        // The list is laid out again on each check, because new rows only attach as children after
        // a layout.
        await(() -> {
            rows(conversation);
            for (int i = 0; i < conversation.getChildCount(); i++) {
                TextView t = conversation.getChildAt(i).findViewById(R.id.text);
                if (t != null && t.getText().toString().equals("hi fan1"))
                    return true;
            }
            return false;
        });
    }

    /** The attach popup's option; then the picker or camera answers with the file. */
    private Intent attach(ChatPageActivity chat, int option) {
        // Opens the attach popup from the page's attach button, then clicks the option with the
        // given id in the latest popup window.
        chat.findViewById(R.id.attach_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        // Returns null when the option starts no activity for a result, as with location, which
        // sends at once.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        return picker == null ? null : picker.intent;
    }

    private Uri file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return Uri.fromFile(f);
    }

    /**
     * Runs the uploads the app queued (the page's bubble queues one again while the row still reads
     * not uploaded), as Android would start the service, and takes what fan2 gets.
     */
    private Medium uploadedToFan2(int type) throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(UploadDocumentsService.class.getName()))
                Robolectric.buildService(UploadDocumentsService.class, i).create().startCommand(0, 1);
        // Matches fan2's message by the JSON text "type":"<type>". The media type is written as a
        // quoted string, and the first medium of the parsed message is returned.
        XmppMessage sent = new Gson().fromJson(receivedByFan2(m -> m.getBody() != null && m.getBody().contains("\"type\":\"" + type + "\"")).getBody(), XmppMessage.class);
        return sent.getMedia().get(0);
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void eachMediaKindIsUploadedAndReachesFan2AsTheMessageTheCodeBuilds() throws Exception {
        signInFan2();
        earlierChatWithFan2();
        await(() -> XMPP.connection != null && XMPP.connection.isAuthenticated());
        ChatPageActivity chat = openChatWithFan2();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The library option answers with the file Uri of the saved bytes; download then checks
        // the uploaded copy matches byte for byte.
        shadowOf(chat).receiveResult(attach(chat, R.id.library), Activity.RESULT_OK, new Intent().setData(file("photo.png", png)));
        Medium image = uploadedToFan2(1);
        assertArrayEquals(png, download(image.getUrl()));

        String page = "<html><head><title>Fan page</title></head></html>";
        shadowOf(chat).receiveResult(attach(chat, R.id.document), Activity.RESULT_OK, new Intent().setData(file("page.html", page.getBytes(StandardCharsets.UTF_8))));
        Medium document = uploadedToFan2(4);
        // The stored name keeps the .html extension, and the served bytes equal the page text.
        assertTrue(document.getFileName().endsWith(".html"));
        assertEquals(page, new String(download(document.getUrl()), StandardCharsets.UTF_8));

        // Must run before the camera option: the app hands the camera a FileProvider Uri in
        // EXTRA_OUTPUT, and that Uri resolves only when the external files lie inside external
        // storage.
        externalFilesInExternalStorage();
        Intent camera = attach(chat, R.id.video_recorder);
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // The test writes the clip through the content resolver into the app's EXTRA_OUTPUT Uri,
        // as a camera app would. The result intent carries no data.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(mp4);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Medium video = uploadedToFan2(2);
        assertArrayEquals(mp4, download(video.getUrl()));
        // The reported size is the byte count as text: the clip is 8 bytes, so "8".
        assertEquals(String.valueOf(mp4.length), video.getFileSize());

        byte[] mp3 = {'I', 'D', '3', 4, 0};
        // The audio pick comes back as a content Uri from the app's own FileProvider authority
        // rather than a file Uri, and its size must read "5", the byte count.
        Uri song = FileProvider.getUriForFile(app, "fm.nassifzeytoun.provider", new File(file("song.mp3", mp3).getPath()));
        shadowOf(chat).receiveResult(attach(chat, R.id.audio), Activity.RESULT_OK, new Intent().setData(song));
        Medium audio = uploadedToFan2(3);
        assertArrayEquals(mp3, download(audio.getUrl()));
        assertEquals(String.valueOf(mp3.length), audio.getFileSize());

        // Both the recorder and the location option need these permissions; without them the touch
        // and click below would ask instead of acting.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        View record = chat.findViewById(R.id.record_button);
        // Holds the record button down for 2 s of looper time, then releases it and lets 1 s more
        // pass so the recording is saved and queued for upload.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The voice note arrives with the same media type as the audio file; only its .mp3 URL and
        // a non-negative length are checked.
        Medium voice = uploadedToFan2(3);
        assertTrue(voice.getUrl().endsWith(".mp3"));
        assertTrue(Long.parseLong(voice.getLength()) >= 0);

        // The last known GPS fix is 33.9, 35.5; the location option reads it and sends a text
        // whose static map URL contains center=33.9,35.5 and no media.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.9);
        here.setLongitude(35.5);
        here.setTime(1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        attach(chat, R.id.location);
        XmppMessage location = new Gson().fromJson(receivedByFan2(m -> m.getBody() != null && m.getBody().contains("staticmap")).getBody(), XmppMessage.class);
        assertTrue(location.getMsg().contains("center=33.9,35.5"));
        assertEquals(0, location.getMedia().size());

        ((TextView) chat.findViewById(R.id.text_input)).setText(document.getUrl());
        chat.findViewById(R.id.send_btn).performClick();
        receivedByFan2(m -> m.getBody() != null && m.getBody().contains(document.getUrl()) && m.getBody().contains("\"media\":[]"));
        RecyclerView conversation = chat.findViewById(R.id.chats_recyclerview);
        // Passes once exactly one stored link has that URL and the title "Fan page" taken from the
        // served page's title tag. The conversation is laid out on each check so its rows are
        // bound.
        await(() -> {
            rows(conversation);
            Cursor c = app.getContentResolver().query(LinksContract.Entry.CONTENT_URI, null, "link = ? and title = ?", new String[]{document.getUrl(), "Fan page"}, null);
            boolean previewed = c.getCount() == 1;
            c.close();
            return previewed;
        });
    }

    @Test
    public void aMessageWithNoConversationOpenNotifiesAndTheNotificationOpensIt() throws Exception {
        signInFan2();
        await(() -> XMPP.connection != null && XMPP.connection.isAuthenticated());
        earlierChatWithFan2();
        openChatWithFan2();
        // With the page destroyed and chatPage null, no conversation is open when fan2's text
        // arrives, so the app posts a notification instead.
        chatPage.pause().stop().destroy();
        chatPage = null;
        fromFan2(String.valueOf(System.currentTimeMillis()), "{\"msg\":\"are you there\",\"isPushEnable\":true,\"media\":[]}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, whose content text is the message body.
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("are you there", shadowOf(shown).getContentText().toString());
        // Builds the chat page from the intent saved in the notification's PendingIntent, as a tap
        // would. The page must stay open and show the message.
        ChatPageActivity chat = open(shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(!chat.isFinishing());
        RecyclerView conversation = chat.findViewById(R.id.chats_recyclerview);
        await(() -> {
            rows(conversation);
            for (int i = 0; i < conversation.getChildCount(); i++) {
                TextView t = conversation.getChildAt(i).findViewById(R.id.text);
                if (t != null && t.getText().toString().equals("are you there"))
                    return true;
            }
            return false;
        });
    }

    @Test
    public void aNewlyRegisteredUsersTextReachesFan1AndMakesThemFriends() throws Exception {
        String base = app.getString(R.string.api_base_url), account = "{\"email\":\"chat@example.com\",\"password\":\"secret7\"";
        StandIns.post(base + "register", account + ",\"displayName\":\"Chat Fan\"}");
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("verification code for chat@example.com: (\\d+)")
                .matcher(new String(Files.readAllBytes(new File("target/stand-in-8080.log").toPath()), StandardCharsets.UTF_8));
        assertTrue(code.find());
        StandIns.post(base + "verify_email", "{\"email\":\"chat@example.com\",\"verificationCode\":\"" + code.group(1) + "\"}");
        // Logging in returns the new account's XMPP JID and generated password; the JID's local
        // part and that password sign the test connection in.
        Profile newcomer = new Gson().fromJson(new Gson().fromJson(StandIns.post(base + "login_v2", account + ",\"loginType\":0}"), JsonObject.class).get("Data"), Profile.class);
        signIn(newcomer.getXmppJid().split("@")[0], newcomer.getXmppGeneratedPassword());
        await(() -> XMPP.connection != null && XMPP.connection.isAuthenticated());
        String id = String.valueOf(System.currentTimeMillis());
        fromFan2(id, "{\"msg\":\"hello from a new fan\",\"isPushEnable\":true,\"media\":[]}");
        // A status other than -1 means the app stored the message from the unknown sender.
        await(() -> status(id) != -1);
        await(() -> {
            try {
                // Polls the backend's friend list for the subscriber guid these tests use until
                // "Chat Fan" appears. The checked exception is rethrown unchecked because the
                // supplier cannot throw.
                return StandIns.post(base + "get_chat_friends", "{\"subscriberGuid\":\"a1b2c3d4-0001\"}").contains("\"fullName\":\"Chat Fan\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StandIns.post(base + "remove_friend", "{\"subscriberGuid\":\"a1b2c3d4-0001\",\"friendGuid\":\"" + newcomer.getSubscriberGuid() + "\"}");
    }

    /**
     * Asks the XMPP server, through the app's own connection, for its block list and checks for
     * fan2's JID.
     */
    private boolean fan2Blocked() throws Exception {
        return BlockingCommandManager.getInstanceFor(XMPP.connection).getBlockList().contains(JidCreate.from("fan2@127.0.0.1"));
    }

    /**
     * Reads one field of the first friend from get_chat_friends as JSON text. Booleans come back
     * as "true" or "false", and strings keep their quotes, as "\"New Fan\"".
     */
    private String backendList(String list) throws Exception {
        return String.valueOf(new Gson().fromJson(StandIns.post(app.getString(R.string.api_base_url) + "get_chat_friends",
                "{\"subscriberGuid\":\"a1b2c3d4-0001\"}"), JsonObject.class).getAsJsonArray("Data").get(0).getAsJsonObject().get(list));
    }

    private void answerYes() {
        // android.R.id.button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    @Test
    public void muteBlockUnblockAndDeleteAChat() throws Exception {
        earlierChatWithFan2();
        await(() -> XMPP.connection != null && XMPP.connection.isAuthenticated());
        ChatPageActivity chat = openChatWithFan2();
        // Each mute click toggles; the toast text tells which request finished, and the backend
        // field confirms it.
        shadowOf(chat).clickMenuItem(R.id.action_mute);
        await(() -> "mute chat user done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("true", backendList("isMuted"));
        shadowOf(chat).clickMenuItem(R.id.action_mute);
        await(() -> "unmute chat user done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", backendList("isMuted"));

        // Blocking asks first; after yes the page finishes, the backend marks the friend blocked
        // and the server's block list holds fan2.
        shadowOf(chat).clickMenuItem(R.id.block);
        idle();
        answerYes();
        await(chat::isFinishing);
        assertEquals("true", backendList("isBlocked"));
        assertTrue(fan2Blocked());
        chatPage.pause().stop().destroy();
        // Reopens the conversation with the isBlocked extra set; the block must still hold
        // afterwards.
        open(new Intent(opened.intent).putExtra("isBlocked", true));
        assertTrue("opening a blocked contact's chat keeps the block", fan2Blocked());

        // Handing MainActivity the result of the original request refreshes the history, and the
        // row then shows its block button.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        await(() -> rows(tab(0).getView().findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.btnBlock).getVisibility() == View.VISIBLE);
        // Tapping a blocked row asks to unblock. After yes, the app opens the chat for a result,
        // and both the backend and the server drop the block.
        rows(tab(0).getView().findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.linear_layout).performClick();
        idle();
        answerYes();
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals("false", backendList("isBlocked"));
        assertTrue(!fan2Blocked());

        // A long press asks to delete the chat. After yes, no stored row for fan2 is left and the
        // list holds only header and footer.
        rows(tab(0).getView().findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.linear_layout).performLongClick();
        idle();
        answerYes();
        Cursor left = app.getContentResolver().query(ChatContract.Entry.CONTENT_URI, null, "JID = ?", new String[]{"fan2"}, null);
        assertEquals(0, left.getCount());
        left.close();
        assertEquals(2, ((RecyclerView) tab(0).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void theArtistChatWaitsForTheSubscriptionThenWorks() throws Exception {
        signIn("artist", "artistpass");
        await(() -> XMPP.connection != null && XMPP.connection.isAuthenticated());
        // Without a subscription the artist chat button shows the PurchasingOptions fragment and
        // starts no activity.
        main.findViewById(R.id.btn_nassif_chat).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions") != null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        String base = app.getString(R.string.api_base_url), number = "+96171555777";
        String trx = new Gson().fromJson(StandIns.post(base + "get_validate_number", "{\"MSISDN\":\"" + number + "\",\"subscriberGuid\":\"a1b2c3d4-0001\"}"),
                JsonObject.class).getAsJsonObject("Data").get("transactionID").getAsString();
        String pin = new Gson().fromJson(StandIns.post(base + "operator_sms", "{\"MSISDN\":\"" + number + "\"}"), JsonObject.class)
                .getAsJsonArray("Data").get(0).getAsString().replace("Your PIN is ", "");
        StandIns.post(base + "subscription_request", "{\"mainTransactionID\":\"" + trx + "\",\"pin\":\"" + pin + "\"}");
        StandIns.post(base + "operator_charge", "{\"MSISDN\":\"" + number + "\"}");

        // After the charge, the same button starts the artist chat page for the "artist" JID.
        main.findViewById(R.id.btn_nassif_chat).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent artistChat = shadowOf(main).getNextStartedActivity();
        assertEquals(NassifChatPageActivity.class.getName(), artistChat.getComponent().getClassName());
        assertEquals("artist", artistChat.getStringExtra("USER_JID"));
        artistPage = Robolectric.buildActivity(NassifChatPageActivity.class, artistChat).setup();
        NassifChatPageActivity chat = artistPage.get();
        idle();
        ((TextView) chat.findViewById(R.id.text_input)).setText("hello artist");
        chat.findViewById(R.id.send_btn).performClick();
        idle();
        assertEquals("hello artist", new Gson().fromJson(receivedByFan2(m -> m.getBody() != null && m.getBody().contains("hello artist")).getBody(), XmppMessage.class).getMsg());

        // Sharing from the artist page goes through FileProvider, so external storage is aligned
        // first.
        externalFilesInExternalStorage();
        shadowOf(chat).clickMenuItem(R.id.action_share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        // Saving posts a notification under the id 234234, and its intent must carry a content
        // Uri.
        Notification saved = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(234234);
        assertEquals("content", shadowOf(saved.contentIntent).getSavedIntent().getData().getScheme());
    }

    /**
     * Returns null until a UserProfileFragment is on top with its view created, so shown() can be
     * polled before the profile opens.
     */
    private View profile(int id) {
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return top instanceof UserProfileFragment && top.getView() != null ? top.getView().findViewById(id) : null;
    }

    private boolean shown(int id) {
        return profile(id) != null && profile(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aFriendsProfileRemovesThenAddsTheFriendOnTheServer() throws Exception {
        main.findViewById(R.id.btn_chat).performClick();
        idle();
        await(() -> tab(1) instanceof ChatFriendsFragment && tab(1).getView() != null
                && ((RecyclerView) tab(1).getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        // Tapping the first friend opens that friend's profile. A friend shows the remove button
        // and hides the add button.
        rows(tab(1).getView().findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.linear_layout).performClick();
        await(() -> shown(R.id.remove_friend_btn) && !shown(R.id.friend_btn));
        profile(R.id.btnMessage).performClick();
        // nextStarted skips started intents with no component, so this is the chat page the
        // message button opened.
        Intent conversation = StandIns.nextStarted(main);
        assertEquals(ChatPageActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("fan2", conversation.getStringExtra("USER_JID"));
        assertTrue(!open(conversation).isFinishing());
        // Removing empties the backend's friend list; adding back restores "New Fan" as the first
        // friend, leaving the list as the other tests expect.
        profile(R.id.remove_friend_btn).performClick();
        await(() -> shown(R.id.friend_btn) && !shown(R.id.remove_friend_btn));
        assertEquals(0, new Gson().fromJson(StandIns.post(app.getString(R.string.api_base_url) + "get_chat_friends",
                "{\"subscriberGuid\":\"a1b2c3d4-0001\"}"), JsonObject.class).getAsJsonArray("Data").size());
        profile(R.id.friend_btn).performClick();
        await(() -> shown(R.id.remove_friend_btn) && !shown(R.id.friend_btn));
        assertEquals("\"New Fan\"", backendList("fullName"));
    }

    @Test
    public void chatSearchFindsNearbyFansFromTheDevicesPlaceAndOpensTheirProfile() throws Exception {
        StandIns.post(app.getString(R.string.api_base_url) + "login_v2", "{\"email\":\"fan3@example.com\",\"password\":\"secret3\",\"loginType\":0}");
        StandIns.post(app.getString(R.string.api_base_url) + "get_profile", "{\"subscriberGuid\":\"a1b2c3d4-0002\",\"latitude\":33.89,\"longitude\":35.5}");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(33.9);
        here.setLongitude(35.5);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The network provider must be enabled and have a last known fix, and fine location must
        // be granted, before the search reads the device's place.
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.btn_chat).performClick();
        idle();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment);
        shadowOf(main).clickMenuItem(R.id.search);
        idle();
        Fragment search = main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.TAG_CHAT_SEARCH));
        ((ViewPager) search.getView().findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        Fragment nearby = search.getChildFragmentManager().getFragments().get(1);
        await(() -> nearby.getView() != null && ((RecyclerView) nearby.getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        // This list's first child is a fan row, and it holds exactly one item; tapping it opens
        // that fan's profile with the remove button shown.
        View fan = rows(nearby.getView().findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("New Fan", text(fan, R.id.name));
        assertEquals(1, ((RecyclerView) nearby.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        fan.performClick();
        await(() -> shown(R.id.remove_friend_btn));
    }
}
