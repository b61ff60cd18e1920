/*
 * Exercises the chat and media content provider through ChatContract and MediaContract helpers and
 * a ContentResolver, with ChatTestApp.setUpStore run before each test so a signed-in profile and
 * the provider exist. Rows are written with insertChat and insertMedia, then read back through raw
 * resolver queries or the contracts' own query helpers. One test binds a document view holder
 * three times and reads the media file manager's private observer list by reflection. Another
 * registers a change observer on a cursor and expects it to hear a later insert once the main
 * looper is drained.
 */
package fm.nassifzeytoun.chat.provider;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.ChatTestApp;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderDocumentLeft;
import fm.nassifzeytoun.chat.chatMediaFileManager.ChatMediaFileManager;
import fm.nassifzeytoun.chat.chat.ChatModel;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.uploader.download.FileDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChatTestApp.class)
public class ChatProviderTest {

    /**
     * Resolver of the Robolectric application; it only reaches the chat provider after setUp has
     * registered it.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Must run before any query: it stores the profile and registers ChatProvider so resolver
        // calls reach it.
        ChatTestApp.setUpStore();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a text message with an empty media list; created is stored as the row's creation
     * date, and the tests pass increasing values so the latest chat per JID is the one with the
     * largest, e.g. chat 2 at "2000" for friend.
     */
    private ChatModel chat(String id, String jid, String created) {
        XmppMessage message = new XmppMessage();
        message.setMsg("text " + id);
        message.setMedia(new ArrayList<>());
        ChatModel model = ChatModel.createChatModel(message, id, jid, true);
        model.setDateOfCreation(created);
        return model;
    }

    /**
     * Returns the row count and closes the cursor, so a fresh query can be passed inline without
     * leaking it.
     */
    private int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void insertReplacesOnIdsAndHistoryQueriesWork() throws Exception {
        // Two chats for friend, one for other, then chat 2 again; the fourth insert must replace
        // rather than add, so the table holds 3 rows.
        ChatContract.insertChat(chat("1", "friend", "1000"), RuntimeEnvironment.getApplication());
        ChatContract.insertChat(chat("2", "friend", "2000"), RuntimeEnvironment.getApplication());
        ChatContract.insertChat(chat("3", "other", "1500"), RuntimeEnvironment.getApplication());
        ChatContract.insertChat(chat("2", "friend", "2000"), RuntimeEnvironment.getApplication());
        assertEquals(3, count(resolver.query(ChatContract.Entry.CONTENT_URI, null, null, null, null)));

        // With two JIDs in the table, the history query is expected to give 2 rows.
        assertEquals(2, count(ChatContract.selectChatHistory()));
        // Of friend's chats 1 at "1000" and 2 at "2000", only the later one is expected back.
        Cursor last = ChatContract.selectLastChat("friend");
        assertEquals(1, last.getCount());
        last.moveToFirst();
        assertEquals("2", last.getString(last.getColumnIndex(ChatContract.Entry.COLUMN_NAME_CHAT_ID)));
        last.close();

        Medium medium = new Medium();
        medium.setId("m1");
        medium.setType(2);
        medium.setLocalPath("/tmp/v.mp4");
        // setMediaCompressed then records the compressed file and thumbnail paths for the medium
        // with id m1.
        MediaContract.insertMedia(medium, RuntimeEnvironment.getApplication(), "1", true, "friend");
        MediaContract.setMediaCompressed(RuntimeEnvironment.getApplication(), "m1", "/tmp/c.mp4", "/tmp/t.jpg");
        Cursor media = resolver.query(MediaContract.Entry.CONTENT_URI, null, "chatID = ?", new String[]{"1"}, null);
        assertEquals(1, media.getCount());
        media.moveToFirst();
        // Recording the compression leaves the upload state at NOT_DOWNLOADED while the compressed
        // link changes.
        assertEquals(MediaContract.NOT_DOWNLOADED, media.getInt(media.getColumnIndex("uploadState")));
        assertEquals("/tmp/c.mp4", media.getString(media.getColumnIndex("compressedLink")));
        media.close();
    }

    /** A received document not yet downloaded listens for its download once, however often the list binds its row. */
    @Test
    public void aDocumentRowListensOnceHoweverOftenItBinds() throws Exception {
        // The view holder needs a FileDownloader instance; one is created only if an earlier test
        // has not left one behind.
        Application app = RuntimeEnvironment.getApplication();
        if (FileDownloader.getCurrentInstance() == null)
            new FileDownloader(app);
        ChatContract.insertChat(chat("8", "friend", "8000"), app);
        Medium medium = new Medium();
        medium.setId("m8");
        medium.setType(ChatModel.FILE);
        medium.setThumbUrl("d.png");
        MediaContract.insertMedia(medium, app, "8", false, "friend");
        // Inflated through a context wrapped in the app theme so the layout's themed attributes
        // resolve.
        ViewHolderDocumentLeft row = new ViewHolderDocumentLeft(LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.bubble_document_left, null));
        Cursor messages = resolver.query(ChatContract.Entry.CONTENT_URI, null, "idChat = ?", new String[]{"8"}, null);
        // Each bind gets a fresh media cursor but the same message cursor at position 0; three
        // binds must still register the row only once.
        for (int i = 0; i < 3; i++)
            row.setData(resolver.query(MediaContract.Entry.CONTENT_URI, null, "chatID = ?", new String[]{"8"}, null), messages, 0);
        messages.close();
        // The observer list is private, so reflection reads it; Collections.frequency counts the
        // entries equal to this row, which must be exactly 1.
        Field listeners = ChatMediaFileManager.class.getDeclaredField("lstObservers");
        listeners.setAccessible(true);
        assertEquals(1, Collections.frequency((List<?>) listeners.get(ChatMediaFileManager.getInstance()), row));
    }

    @Test
    public void loaderCursorIsToldOfNewRows() {
        // Queried before the insert, so the only way this cursor can learn of the new row is
        // through its content observer.
        Cursor cursor = resolver.query(ChatContract.Entry.CONTENT_URI, new String[]{"*"}, "JID = ?", new String[]{"friend"}, "creationDate ASC");
        final boolean[] changed = {false};
        // The observer runs on the main looper, so the flag flips only once idle drains it; the
        // one-element array lets the anonymous class write it.
        cursor.registerContentObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        ChatContract.insertChat(chat("5", "friend", "5000"), RuntimeEnvironment.getApplication());
        // Without draining the main looper the posted onChange would not run before the assertion.
        ChatTestApp.idle();
        assertTrue(changed[0]);
        cursor.close();
    }
}
