/*
 * Implements the push library's IntentHandler with a handleIntent that does nothing.
 */
package fm.nassifzeytoun.push;

import android.content.Intent;

import com.lib.apps2you.push_notification.IntentHandler;

public class SilentPushHandler implements IntentHandler {

    @Override
    public void handleIntent(Intent intent) {
    }

}
