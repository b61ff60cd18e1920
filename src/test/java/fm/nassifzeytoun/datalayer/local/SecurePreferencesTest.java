/*
 * Checks SecurePreferences under Robolectric: what put leaves in the raw SharedPreferences file
 * named by PREF_NAME, that a fresh instance reads the values back, and how a missing key and a
 * null value behave. setUp clears the static instance so each test starts from getInstance.
 */
package fm.nassifzeytoun.datalayer.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SecurePreferences.instance = null;
    }

    @Test
    public void storedValueIsEncryptedAndReadsBackInANewInstance() {
        SecurePreferences.getInstance(context).put("LANGUAGE_ID", "2");
        // The value includes non-ASCII text, so the read-back also checks that the text
        // round-trips intact.
        SecurePreferences.getInstance(context).put("USER_PROFILE", "{\"displayName\":\"نصيف\"}");

        SharedPreferences raw = context.getSharedPreferences(SecurePreferences.PREF_NAME, Context.MODE_PRIVATE);
        // Neither the key name nor the plain value appears in the raw file, so both are stored in
        // a changed form.
        assertFalse(raw.contains("LANGUAGE_ID"));
        assertFalse(raw.getAll().containsValue("2"));

        // Dropping the instance before reading forces the values to come from the stored file, not
        // from the object that wrote them.
        SecurePreferences.instance = null;
        SecurePreferences prefs = SecurePreferences.getInstance(context);
        assertTrue(prefs.containsKey("LANGUAGE_ID"));
        assertEquals("2", prefs.getString("LANGUAGE_ID"));
        assertEquals("{\"displayName\":\"نصيف\"}", prefs.getString("USER_PROFILE"));
    }

    @Test
    public void missingKeyReadsEmptyAndNullValueRemovesTheKey() {
        SecurePreferences prefs = SecurePreferences.getInstance(context);
        // A missing key reads as "", not null.
        assertEquals("", prefs.getString("user_id"));

        prefs.put("user_id", "guid-1");
        // Putting null removes the key, after which the read gives "" again.
        prefs.put("user_id", null);
        assertFalse(prefs.containsKey("user_id"));
        assertEquals("", prefs.getString("user_id"));
    }
}
