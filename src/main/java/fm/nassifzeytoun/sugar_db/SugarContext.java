/*
 * Keeps one process-wide SugarContext whose SQLiteOpenHelper opens "sugar.db". init must run
 * before getSugarContext, which SugarRecord calls for every database access. terminate closes the
 * helper and drops the instance.
 */
package fm.nassifzeytoun.sugar_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fm.nassifzeytoun.sugar_db.util.ContextUtil;

/**
 * Owns the app's SQLite database. Tables are created by SugarRecord on first use of a model.
 */
public class SugarContext {
    private static final String DATABASE_NAME = "sugar.db";
    private static SugarContext instance;
    private final SQLiteOpenHelper helper;
    private final Context context;

    private SugarContext(Context context) {
        this.context = context;
        // Version 1 with empty onCreate and onUpgrade, so the helper only opens the file and
        // builds no schema itself.
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void init(Context context) {
        ContextUtil.init(context);
        // A repeat init with the same context that ContextUtil now returns keeps the current
        // helper. A different context closes the old helper and opens a new one.
        if (instance != null && instance.context == ContextUtil.getContext())
            return;
        if (instance != null)
            instance.helper.close();
        instance = new SugarContext(ContextUtil.getContext());
    }

    public static synchronized void terminate() {
        if (instance != null)
            instance.helper.close();
        instance = null;
        ContextUtil.terminate();
    }

    public static synchronized SugarContext getSugarContext() {
        // Throws before init and after terminate.
        if (instance == null)
            throw new IllegalStateException("SugarContext.init(context) has not been called");
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper caches the open database, so later calls return the same object until
        // the helper is closed. SugarRecord relies on this to know when its table cache is stale.
        return helper.getWritableDatabase();
    }
}
