package fm.nassifzeytoun.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chat.ChatModel;
import fm.nassifzeytoun.chat.chat.ChatPageActivity;
import fm.nassifzeytoun.chat.media.uploader.UploadDocumentsService;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.chat.xmpp.XMPP;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.fragments.chat.ChatFragment;
import fm.nassifzeytoun.fragments.chat.ChatFriendsFragment;
import fm.nassifzeytoun.fragments.chat.ChatListFragment;
import fm.nassifzeytoun.services.MusicServiceCompact;
import fm.nassifzeytoun.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The chat jobs from home's chat button, signed in as the stand-in's fan1, against the backend
 * stand-in, the chat upload stand-in and the XMPP server (started by stubs/xmpp/start-xmpp.sh when
 * not running); the test plays fan2 over its own XMPP connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static final java.util.List<Process> servers = new ArrayList<>();
    private Application app;
    private MainActivity main;
    private XMPPTCPConnection fan2;
    private final LinkedBlockingQueue<Message> toFan2 = new LinkedBlockingQueue<>();

    /** Starts what is not running yet (other runs on this machine may serve the same ports). */
    private static void serve(int port, String... command) throws Exception {
        if (open(port))
            return;
        servers.add(new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/chat-" + port + ".log")).start());
        for (int i = 0; i < 150 && !open(port); i++)
            Thread.sleep(200);
    }

    private static boolean open(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterClass
    public static void stopServers() {
        for (Process p : servers)
            p.destroy();
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Before
    public void signInAndOpenHome() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        serve(8080, java, "stubs/server/BackendStub.java");
        serve(8082, java, "stubs/chatupload/ChatUploadStub.java");
        serve(5222, "bash", "stubs/xmpp/start-xmpp.sh");
        app = RuntimeEnvironment.getApplication();
        JsonObject login = new Gson().fromJson(post(app.getString(R.string.api_base_url) + "login_v2",
                "{\"email\":\"fan@example.com\",\"password\":\"secret1\",\"loginType\":0}"), JsonObject.class);
        Profile profile = new Gson().fromJson(login.get("Data"), Profile.class);
        ApplicationContext.getInstance().saveUserProfile(profile);
        UserInfo.SetUserID(app, profile.getSubscriberGuid());
        MusicServiceCompact player = Robolectric.buildService(MusicServiceCompact.class).create().get();
        ComponentName playerName = new ComponentName(app, MusicServiceCompact.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(playerName), playerName, player.onBind(null));
        XmppService xmpp = Robolectric.buildService(XmppService.class).create().get();
        ComponentName xmppName = new ComponentName(app, XmppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(xmppName), xmppName, xmpp.onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        xmpp.onStartCommand(nextService(XmppService.class), 0, 1);
        idle();
    }

    @After
    public void signOut() {
        if (XMPP.connection != null)
            XMPP.connection.disconnect();
        XMPP.connection = null;
        XMPP.instance = null;
        ApplicationContext.setXmppConnecting(false);
        if (fan2 != null)
            fan2.disconnect();
    }

    /** The service the app started, as Android would hand it over. */
    private Intent nextService(Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName()))
                return i;
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(150);
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment tab(int index) {
        return ((ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container))
                .getChildFragmentManager().getFragments().get(index);
    }

    /** The list's rows, laid out; the list's first and last positions are its refresh header and footer. */
    private static RecyclerView rows(View list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return (RecyclerView) list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Home's chat button, then the history row of fan2. */
    private ChatPageActivity openChatWithFan2() throws Exception {
        main.findViewById(R.id.btn_chat).performClick();
        idle();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment
                && tab(0) instanceof ChatListFragment && tab(0).getView() != null
                && ((RecyclerView) tab(0).getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        View row = rows(tab(0).getView().findViewById(R.id.recycler_view)).getChildAt(1);
        assertEquals("New Fan", text(row, R.id.name));
        row.findViewById(R.id.linear_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("fan2", open.intent.getStringExtra("USER_JID"));
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, open.intent).setup().get();
        idle();
        return chat;
    }

    private void signInFan2() throws Exception {
        fan2 = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("fan2", "fan2pass").setXmppDomain(app.getString(R.string.xmpp_server))
                .setHostAddress(java.net.InetAddress.getByName(app.getString(R.string.xmpp_server))).setPort(app.getResources().getInteger(R.integer.xmpp_port))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        fan2.addSyncStanzaListener(p -> toFan2.add((Message) p), MessageTypeFilter.CHAT);
        fan2.connect().login();
    }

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
        Message m = new Message(JidCreate.from("fan1@" + app.getString(R.string.xmpp_server)), Message.Type.chat);
        m.setStanzaId(id);
        m.setBody(body);
        fan2.sendStanza(m);
    }

    private static int status(String idChat) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatContract.Entry.CONTENT_URI, null,
                "idChat = ?", new String[]{idChat}, null);
        int status = c.moveToFirst() ? c.getInt(c.getColumnIndex("status")) : -1;
        c.close();
        return status;
    }

    private void earlierChatWithFan2() {
        XmppMessage earlier = new XmppMessage();
        earlier.setMsg("see you");
        earlier.setMedia(new ArrayList<>());
        ChatContract.insertChat(ChatModel.createChatModel(earlier, "1000", "fan2", false), app);
    }

    @Test
    public void chatListAndFriendsComeFromTheStandInAndTheLocalChats() throws Exception {
        earlierChatWithFan2();
        openChatWithFan2();
        View row = rows(tab(0).getView().findViewById(R.id.recycler_view)).getChildAt(1);
        assertEquals("see you", text(row, R.id.text));
        assertEquals(3, ((RecyclerView) tab(0).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        await(() -> tab(1) instanceof ChatFriendsFragment && tab(1).getView() != null
                && ((RecyclerView) tab(1).getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView friends = rows(tab(1).getView().findViewById(R.id.recycler_view));
        assertEquals(3, friends.getAdapter().getItemCount());
        assertEquals("New Fan", text(friends.getChildAt(1), R.id.name));
    }

    @Test
    public void textGoesBothWaysOverXmppWithItsTicks() throws Exception {
        signInFan2();
        earlierChatWithFan2();
        await(() -> XmppService.xmpp != null && XmppService.xmpp.isConnected());
        ChatPageActivity chat = openChatWithFan2();
        ((TextView) chat.findViewById(R.id.text_input)).setText("hello fan2");
        chat.findViewById(R.id.send_btn).performClick();
        idle();
        Message sent = receivedByFan2(m -> m.getBody() != null && m.getBody().contains("hello fan2"));
        assertEquals("fan1@127.0.0.1/android", sent.getFrom().toString());
        assertEquals("hello fan2", new Gson().fromJson(sent.getBody(), XmppMessage.class).getMsg());
        String id = sent.getStanzaId();
        await(() -> status(id) == 2);
        fromFan2("88_" + id, null);
        await(() -> status(id) == 3);
        fromFan2("99_" + id, null);
        await(() -> status(id) == 4);

        String reply = String.valueOf(System.currentTimeMillis());
        fromFan2(reply, "{\"msg\":\"hi fan1\",\"isPushEnable\":true,\"media\":[]}");
        receivedByFan2(m -> ("88_" + reply).equals(m.getStanzaId()));
        receivedByFan2(m -> ("99_" + reply).equals(m.getStanzaId()));
        RecyclerView conversation = chat.findViewById(R.id.chats_recyclerview);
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
}
