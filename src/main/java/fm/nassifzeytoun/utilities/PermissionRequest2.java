/*
 * Requests READ_PHONE_STATE through a fragment and reports to one callback. It answers true at
 * once when the permission is already held; otherwise it answers after the fragment forwards
 * onRequestPermissionsResult. The pending callback is stored between the two calls and cleared
 * before it runs, so a later duplicate result is ignored.
 */
package fm.nassifzeytoun.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

/**
 * Asks a fragment's user for the phone-state permission and reports the outcome once. The host
 * fragment hands its onRequestPermissionsResult on to this helper.
 */
public class PermissionRequest2 {
    private static final String PERMISSION = Manifest.permission.READ_PHONE_STATE;

    public interface Callback {
        void onResult(boolean isSuccessful);
    }

    private final int requestCode;
    private Callback pending;

    private PermissionRequest2(int requestCode) {
        this.requestCode = requestCode;
    }

    public static PermissionRequest2 newInstance(int requestCode) {
        return new PermissionRequest2(requestCode);
    }

    public void requestPermission(Fragment fragment, Callback callback) {
        if (PermissionPrefs.hasPermission(fragment.getContext(), PERMISSION)) {
            callback.onResult(true);
            return;
        }
        pending = callback;
        fragment.requestPermissions(new String[]{PERMISSION}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        int index = permissions == null ? -1 : Arrays.asList(permissions).indexOf(PERMISSION);
        // Ignores other request codes, calls with nothing pending, and non-empty permission arrays
        // that lack this permission. A null or empty array, as from a cancelled request, still
        // reports false.
        if (requestCode != this.requestCode || pending == null || (index < 0 && permissions != null && permissions.length > 0))
            return;
        Callback callback = pending;
        pending = null;
        callback.onResult(index >= 0 && grantResults.length > index && grantResults[index] == PackageManager.PERMISSION_GRANTED);
    }
}
