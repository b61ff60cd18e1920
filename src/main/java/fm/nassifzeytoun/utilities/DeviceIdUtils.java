package fm.nassifzeytoun.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the named preferences, so it stays the same for the
 * life of the installation.
 */
public class DeviceIdUtils {
    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    public static synchronized String getDeviceId(Context context, String prefName) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
