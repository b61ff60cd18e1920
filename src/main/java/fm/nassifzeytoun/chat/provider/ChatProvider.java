/*
 * Maps three URIs, with the app's package name as authority, onto three SQLite tables in chat.db.
 * Queries, inserts, updates and deletes run straight against those tables, with the caller's
 * selection and arguments passed through unchanged. Each write notifies observers of the URI it
 * was given. Each query cursor is registered on its URI, so anything watching a table reloads
 * after a change.
 */
package fm.nassifzeytoun.chat.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * SQLite store behind ChatContract, MediaContract and LinksContract. An insert replaces the row
 * with the same chat id, media id or link.
 */
public class ChatProvider extends ContentProvider {

    /**
     * These are the UriMatcher codes. Only the exact base paths are registered, so a URI with an
     * id appended matches none of them.
     */
    private static final int CHATS = 1, MEDIA = 2, LINKS = 3;
    private UriMatcher matcher;
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is the package name, so the provider's manifest entry must use the same
        // value.
        String authority = getContext().getPackageName();
        matcher.addURI(authority, ChatContract.PATH_ENTRIES, CHATS);
        matcher.addURI(authority, MediaContract.PATH_ENTRIES, MEDIA);
        matcher.addURI(authority, LinksContract.PATH_ENTRIES, LINKS);
        helper = new DbHelper(getContext());
        return true;
    }

    /**
     * Every query and write resolves its table here, so an unmatched URI throws
     * IllegalArgumentException before the database is touched.
     */
    private String table(Uri uri) {
        switch (matcher.match(uri)) {
            case CHATS: return ChatContract.Entry.TABLE_NAME;
            case MEDIA: return MediaContract.Entry.TABLE_NAME;
            case LINKS: return LinksContract.Entry.TABLE_NAME;
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case CHATS: return ChatContract.Entry.CONTENT_TYPE;
            case MEDIA: return MediaContract.Entry.CONTENT_TYPE;
            case LINKS: return LinksContract.Entry.CONTENT_TYPE;
            default: return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_REPLACE and the UNIQUE ... ON CONFLICT REPLACE columns, inserting an
        // existing idChat, idMedia or link deletes the old row and inserts a new one with a new
        // _id. The returned URI carries that id, or -1 when the insert fails.
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Passing false for syncToNetwork means only local content observers are notified.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // The schema is at version 1 and onUpgrade is empty. Raising the version without
            // adding upgrade code leaves existing tables as they are.
            super(context, "chat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + ChatContract.Entry.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "idChat TEXT UNIQUE ON CONFLICT REPLACE, message TEXT, type INTEGER, status INTEGER, isMe INTEGER, "
                    + "JID TEXT, creationDate TEXT, msgIsRead TEXT, myJid TEXT)");
            db.execSQL("CREATE TABLE " + MediaContract.Entry.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "chatID TEXT, idMedia TEXT UNIQUE ON CONFLICT REPLACE, fileName TEXT, type INTEGER, url TEXT, "
                    + "localThumbUrl TEXT, thumbUrl TEXT, fileSize TEXT, length TEXT, timeStamp TEXT, uploadState INTEGER, "
                    + "localUrl TEXT, compressedLink TEXT, idDownloader TEXT, jid TEXT)");
            db.execSQL("CREATE TABLE " + LinksContract.Entry.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "title TEXT, description TEXT, link TEXT UNIQUE ON CONFLICT REPLACE, siteName TEXT, imageLink TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
