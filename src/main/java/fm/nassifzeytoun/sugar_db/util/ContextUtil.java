/*
 * Keeps one static Context, set by init and cleared by terminate; init prefers the application
 * context when one exists, and getPackageManager dereferences it, so it must follow init.
 */
package fm.nassifzeytoun.sugar_db.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the application context the ORM was started with.
 */
public class ContextUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public static void terminate() {
        context = null;
    }
}
