/*
 * Turns the active network into a status code (0, 1 or 2) and, through checkConnectivityStatus,
 * into a connected or not-connected answer built on that code.
 */
package fm.nassifzeytoun.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Reads the active network type: 0 not connected, 1 wifi, 2 mobile data.
 */
public class ConnectivityHelper {

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is handled like having no active network, so both cases
        // end as 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, not only mobile, reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean checkConnectivityStatus(Context context) {
        int status = getConnectivityStatus(context);
        Log.d("ConnectivityHelper", "Connectivity status " + status);
        // Both 1 and 2 count as connected.
        return status != 0;
    }
}
