package fm.nassifzeytoun.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests made for the host activity. The result arrives in the
 * activity's onRequestPermissionsResult under the given request code.
 */
public class PermissionPrefs {

    public static boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains the permission in a dialog first when the system says an explanation is due, then
     * asks for it.
     */
    public static void requestPermissionWithRationale(final Activity activity, final String permission, String rationale, final int requestCode) {
        if (activity == null)
            return;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestPermission(Activity activity, String permission, String rationale, int requestCode) {
        requestPermissionWithRationale(activity, permission, rationale, requestCode);
    }
}
