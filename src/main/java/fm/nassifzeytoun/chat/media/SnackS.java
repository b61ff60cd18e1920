/*
 * Shows a long-duration Snackbar on the activity's root content view and lets its message wrap up
 * to five lines.
 */
package fm.nassifzeytoun.chat.media;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Long snackbars on the activity's content view.
 */
public class SnackS {

    public static void snackInfoLarge(Activity activity, String message) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setMaxLines(5);
        snackbar.show();
    }
}
