/*
 * Initialises SugarContext on the Robolectric application before each test and stores the app's
 * models through their static helpers. The first test stores two Karaoke items as a list, reads
 * them back in order with their given ids, and removes them all at once. The second test saves
 * three messages in conversation c1 and one in c2. It then checks the last message and the unread
 * count, an in-place edit, marking all as read, and deleting one conversation only.
 */
package fm.nassifzeytoun.sugar_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.nassifzeytoun.datalayer.Models.ChatHistory;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.datalayer.Models.wrapper.ChatHistoryWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The app's models stored through SugarRecord on SQLite. */
@RunWith(RobolectricTestRunner.class)
public class SugarRecordTest {

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so Sugar is bound to it again before
        // every test.
        SugarContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Only builds the object; nothing is written until Karaoke.storeInDb.
     */
    private static Karaoke karaoke(String guid, String name) {
        Karaoke k = new Karaoke();
        k.setId(guid);
        k.setName(name);
        return k;
    }

    @Test
    public void karaokeListKeepsItsOwnIdsAndIsReplacedAsAWhole() {
        Karaoke.storeInDb(Arrays.asList(karaoke("g1", "One"), karaoke("g2", "Two")));

        List<Karaoke> stored = Karaoke.getAllKaraoke();
        assertEquals(2, stored.size());
        // getID returns the value given to setId, while getId must still be non-null after
        // storing.
        assertEquals("g1", stored.get(0).getID());
        assertEquals("Two", stored.get(1).getName());
        assertTrue(stored.get(0).getId() != null);

        Karaoke.deleteAllKaraoke();
        assertTrue(Karaoke.getAllKaraoke().isEmpty());
    }

    /**
     * Saves at once, so the call order below is the storage order that getChatHistory returns.
     */
    private static ChatHistory message(String conv, String text, boolean delivered) {
        ChatHistory m = new ChatHistory();
        m.setConvID(conv);
        m.setMessage(text);
        m.setDelivery(delivered);
        m.save();
        return m;
    }

    @Test
    public void chatHistoryUpdatesInPlaceAndDeletesOneConversation() {
        message("c1", "a", true);
        ChatHistory edited = message("c1", "b", false);
        message("c1", "c", false);
        message("c2", "x", false);

        ChatHistoryWrapper last = ChatHistory.getLastChatMessageAndNbrOfUnread("c1");
        assertEquals("c", last.getChatHistory().getMessage());
        // Unread means delivery false: in c1 that is b and c, giving 2. a is delivered and x
        // belongs to c2.
        assertEquals(2, last.getNbrOfUnreadMessages());

        edited.setMessage("b2");
        edited.save();
        ChatHistory.readAllMessages("c1");
        List<ChatHistory> c1 = ChatHistory.getChatHistory("c1");
        // Still three entries: saving an already stored message updated it rather than adding a
        // fourth.
        assertEquals(3, c1.size());
        assertEquals("b2", c1.get(1).getMessage());
        assertEquals(0, ChatHistory.getLastChatMessageAndNbrOfUnread("c1").getNbrOfUnreadMessages());

        ChatHistory.deleteUserMessages("c1");
        assertTrue(ChatHistory.getChatHistory("c1").isEmpty());
        // c2's single message survives the deletion of c1.
        assertEquals(1, ChatHistory.getChatHistory("c2").size());
    }
}
