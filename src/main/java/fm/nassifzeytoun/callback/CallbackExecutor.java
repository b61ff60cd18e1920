/*
 * Invokes the given Callback's run2 directly on the calling thread, then returns.
 */
package fm.nassifzeytoun.callback;

import android.content.Context;

public class CallbackExecutor {

    public static void execute(Context c, Callback callback) {
        callback.run2();
    }

}
