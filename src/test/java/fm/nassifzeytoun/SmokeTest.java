/*
 * Checks under Robolectric that the string resource at one fixed numeric id still reads "Cancel".
 * The test fails if resource generation moves that id.
 */
package fm.nassifzeytoun;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void pinnedStringKeepsItsId() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Cancel", c.getString(2131821230));
    }
}
