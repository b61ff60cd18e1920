/*
 * Drives MessageListener.processStanza with hand-built Smack chat stanzas sent from
 * friend@localhost to me@localhost and checks the chat and media rows left in the provider. setUp
 * installs the store and registers friend@localhost in FriendsList; the stored JID column then
 * reads just "friend". Stanzas with a JSON body become chat rows typed by their content, while
 * bodyless stanzas whose id is a prefix, an underscore and a chat id raise the status of that
 * chat's row.
 */
package fm.nassifzeytoun.chat.xmpp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import fm.nassifzeytoun.chat.ChatTestApp;
import fm.nassifzeytoun.chat.chat.ChatModel;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.datalayer.Models.Friend;
import fm.nassifzeytoun.datalayer.local.FriendsList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChatTestApp.class)
public class MessageListenerTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The profile for me@localhost and the provider must exist before any stanza is processed.
        ChatTestApp.setUpStore();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Friend friend = new Friend();
        friend.setFriendXmppJid("friend@localhost");
        ArrayList<Friend> friends = new ArrayList<>();
        friends.add(friend);
        // Registers friend@localhost in the local friends list before any stanza arrives.
        FriendsList.get(RuntimeEnvironment.getApplication()).refreshFriends(friends);
    }

    /**
     * The stanza id becomes the chat id of the stored row and the sender carries the resource
     * /android; a null body gives an id-only stanza. idle drains anything posted to the
     * main-looper handler before rows are read.
     */
    private void receive(String id, String body) throws Exception {
        Message message = new Message(JidCreate.from("me@localhost"), Message.Type.chat);
        message.setFrom(JidCreate.from("friend@localhost/android"));
        message.setStanzaId(id);
        message.setBody(body);
        new MessageListener(new Handler(Looper.getMainLooper())).processStanza(message);
        ChatTestApp.idle();
    }

    /**
     * Asserts that exactly one row matches and leaves the cursor on it; callers must close it.
     */
    private Cursor row(android.net.Uri uri, String selection, String arg) {
        Cursor cursor = resolver.query(uri, null, selection, new String[]{arg}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor;
    }

    private int status(String idChat) {
        Cursor cursor = row(ChatContract.Entry.CONTENT_URI, "idChat = ?", idChat);
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        cursor.close();
        return status;
    }

    @Test
    public void incomingBodyBecomesChatAndMediaRows() throws Exception {
        // One medium with remote URLs: the chat row should come out as MEDIATYPE with isMe 0 under
        // JID friend, and the media row as NOT_DOWNLOADED with the given url.
        receive("1700000000000", "{\"msg\":\"look\",\"isPushEnable\":true,\"media\":[{\"id\":\"m9\",\"type\":\"1\","
                + "\"url\":\"http://127.0.0.1:8082/a.jpg\",\"thumbUrl\":\"http://127.0.0.1:8082/t.jpg\"}]}");

        Cursor chat = row(ChatContract.Entry.CONTENT_URI, "idChat = ?", "1700000000000");
        assertEquals("friend", chat.getString(chat.getColumnIndex("JID")));
        assertEquals(0, chat.getInt(chat.getColumnIndex("isMe")));
        assertEquals(ChatModel.MEDIATYPE, chat.getInt(chat.getColumnIndex("type")));
        assertEquals("look", chat.getString(chat.getColumnIndex("message")));
        chat.close();
        Cursor media = row(MediaContract.Entry.CONTENT_URI, "chatID = ?", "1700000000000");
        assertEquals("m9", media.getString(media.getColumnIndex("idMedia")));
        assertEquals("friend", media.getString(media.getColumnIndex("jid")));
        assertEquals(MediaContract.NOT_DOWNLOADED, media.getInt(media.getColumnIndex("uploadState")));
        assertEquals("http://127.0.0.1:8082/a.jpg", media.getString(media.getColumnIndex("url")));
        media.close();
    }

    @Test
    public void deliveryAndReadAcksRaiseTheStatus() throws Exception {
        XmppMessage message = new XmppMessage();
        message.setMsg("hello");
        message.setMedia(new ArrayList<>());
        // Both stored chats start at status 1, as chat 222 shows later; setDeliveredToServer
        // raises 111 to 2.
        ChatContract.insertChat(ChatModel.createChatModel(message, "111", "friend", true), RuntimeEnvironment.getApplication());
        ChatContract.insertChat(ChatModel.createChatModel(message, "222", "friend", true), RuntimeEnvironment.getApplication());
        ChatContract.setDeliveredToServer(RuntimeEnvironment.getApplication(), "111", "friend");
        assertEquals(2, status("111"));

        // Ids 88_111 and 88_222 carry no body; 111 goes from 2 to 3 while 222 stays at 1.
        receive("88_111", null);
        receive("88_222", null);
        assertEquals(3, status("111"));
        assertEquals(1, status("222"));

        // A 99_ id on 111 takes it from 3 to 4 and leaves 222 at 1.
        receive("99_111", null);
        assertEquals(4, status("111"));
        assertEquals(1, status("222"));
    }

    private int type(String idChat) {
        Cursor cursor = row(ChatContract.Entry.CONTENT_URI, "idChat = ?", idChat);
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        cursor.close();
        return type;
    }

    @Test
    public void aBodyWithoutMediaIsALocationALinkOrText() throws Exception {
        // Four bodies with empty media: a map image URL expected as LOCATION, a bare link as
        // URL_TYPE, text containing a link as TEXTTYPE, and non-JSON text that must store nothing.
        receive("301", "{\"msg\":\"https://maps.googleapis.com/maps/api/staticmap?center=33.9,35.5&zoom=12&size=600x200\",\"media\":[]}");
        receive("302", "{\"msg\":\"http://127.0.0.1:8082/files/page.html\",\"media\":[]}");
        receive("303", "{\"msg\":\"see http://127.0.0.1:8082/\",\"media\":[]}");
        receive("304", "plain text from another client");
        // Chat 304 is queried directly because row() would fail on its zero rows.
        Cursor none = resolver.query(ChatContract.Entry.CONTENT_URI, null, "idChat = ?", new String[]{"304"}, null);
        assertEquals(0, none.getCount());
        none.close();
        assertEquals(ChatModel.LOCATION, type("301"));
        assertEquals(ChatModel.URL_TYPE, type("302"));
        assertEquals(ChatModel.TEXTTYPE, type("303"));
    }
}
