package fm.nassifzeytoun.chat;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.chat.provider.ChatProvider;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application without the third-party start-up, signed in as XMPP user "me", with the
 * chat store installed.
 */
public class ChatTestApp extends ApplicationContext {

    @Override
    public void onCreate() {
    }

    public static void setUpStore() {
        SecurePreferences.getInstance(RuntimeEnvironment.getApplication())
                .put("USER_PROFILE", "{\"xmppJid\":\"me@localhost\",\"xmppGeneratedPassword\":\"pw\"}");
        Robolectric.setupContentProvider(ChatProvider.class, "fm.nassifzeytoun");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
