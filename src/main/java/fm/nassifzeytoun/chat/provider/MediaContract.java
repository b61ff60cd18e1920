/*
 * Defines the content-provider contract for a chat media table, which covers its authority, URI,
 * column names, MIME types and integer transfer states, together with static helpers that read and
 * write its rows through the ContentResolver. insertMedia writes a fresh row from a Medium with a
 * starting state. setMediaCompressed and updateMediaStatusAndLocalUrl query every row with a given
 * media id and submit one insert per row, carrying the stored values over with a few columns
 * replaced. updateIDdownloader changes one column in place, and getMediaObject maps the cursor's
 * current row back into a Medium. After writing, the helpers notify observers of the media URI,
 * the ChatContract URI, or both, so views bound to either can reload.
 */
package fm.nassifzeytoun.chat.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.chat.models.Medium;

import java.util.ArrayList;

public class MediaContract {

    /**
     * The authority is the application's package name, so the provider serving these URIs must be
     * registered under that same authority; it is resolved once, when the class is first loaded,
     * and needs ApplicationContext to be set up by then.
     */
    public static final String CONTENT_AUTHORITY = ApplicationContext.getInstance().getPackageName();

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_ENTRIES = "Media";

    /**
     * Values stored in the uploadState column; insertMedia starts a row at COMPRESSING or
     * NOT_DOWNLOADED, and the update helpers write whatever state they are given.
     */
    public static final int COMPRESSING=0;
    public static final int NOT_DOWNLOADED=1;
    public static final int DOWNLOADING=2;
    public static final int DOWNLOADED=3;

    private MediaContract() {}

    /**
     * Table schema; implementing BaseColumns adds the standard _ID and _COUNT column names
     * alongside the columns below.
     */
    public static class Entry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ENTRIES).build();
        // table's name
        public static final String TABLE_NAME = "mediaTable";
        // table's main columns
        public static final String COLUMN_NAME_CHAT_ID = "chatID";
        /**
         * Media identifier used as the selection key by the update helpers; more than one row can
         * share it, and each matching row is handled.
         */
        public static final String COLUMN_NAME_MEDIA_ID = "idMedia";

        public static final String COLUMN_NAME_FILE_NAME = "fileName";
        public static final String COLUMN_NAME_MEDIA_TYPE = "type";

        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_LOCAL_THUMB_URL = "localThumbUrl";

        public static final String COLUMN_NAME_THUMB_URL = "thumbUrl";
        public static final String COLUMN_NAME_FILE_SIZE = "fileSize";
        public static final String COLUMN_NAME_LENGTH = "length";
        public static final String COLUMN_NAME_TIME_STAMP = "timeStamp";
        public static final String COLUMN_NAME_UPLOAD_STATE="uploadState";
        public static final String COLUMN_NAME_LOCAL_URL="localUrl";
        public static final String COLUMN_NAME_COMPRESSED_LINK="compressedLink";
        /**
         * Written as 0 on insert and later replaced by updateIDdownloader; it is passed as a
         * String there but as an int here, so the column's type affinity decides how it is stored.
         */
        public static final String COLUMN_NAME_ID_DOWNLOADER="idDownloader";
        public static final String COLUMN_NAME_JID = "jid";



        /**
         * Directory MIME type for a cursor over many media rows, paired with CONTENT_ITEM_TYPE for
         * a single row, for the provider to return from getType.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.chat.medias";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.chat.media";


    }


    /**
     * Passing a null selection deletes every row in the media table, not just those of one chat.
     */
    public static void clearData(Context context) {
        context.getContentResolver().delete(Entry.CONTENT_URI, null, null);
    }

    /**
     * Performs the same delete-all as clearData.
     */
    public static void clearFeeds(Context context) {
        context.getContentResolver().delete(Entry.CONTENT_URI, null, null);
    }
    /**
     * Reads the row the cursor is currently on, so the caller must move it to a valid row first.
     * chatID, uploadState, idDownloader and jid are not copied into the Medium, and the type
     * column is read as an int while the rest are read as Strings.
     */
    public static fm.nassifzeytoun.chat.models.Medium getMediaObject(Cursor cursor) {
        fm.nassifzeytoun.chat.models.Medium medium = new fm.nassifzeytoun.chat.models.Medium();
        medium.setCompressedLink(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_COMPRESSED_LINK)));
        medium.setFileName(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_FILE_NAME)));
        medium.setFileSize(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_FILE_SIZE)));
        medium.setId(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_MEDIA_ID)));
        medium.setLength(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_LENGTH)));
        medium.setLocalPath(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_LOCAL_URL)));
        medium.setThumbUrl(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_THUMB_URL)));
        medium.setTimeStamp(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_TIME_STAMP)));
        medium.setType(cursor.getInt(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_MEDIA_TYPE)));
        medium.setUrl(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_URL)));
        medium.setlocalthumbUrl(cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_LOCAL_THUMB_URL)));
        return medium;
    }
    /**
     * Synchronized on the class, so two threads cannot run their inserts at the same time; the
     * other helpers are not synchronized.
     */
    public synchronized static void insertMedia(fm.nassifzeytoun.chat.models.Medium medium, Context context, String chatId,boolean isSending,String jid) {
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        list.add(ContentProviderOperation.newInsert(MediaContract.Entry.CONTENT_URI)
                .withValue(MediaContract.Entry.COLUMN_NAME_CHAT_ID, chatId)

                .withValue(MediaContract.Entry.COLUMN_NAME_MEDIA_ID, medium.getId())
                .withValue(MediaContract.Entry.COLUMN_NAME_FILE_NAME, medium.getFileName())
                .withValue(MediaContract.Entry.COLUMN_NAME_MEDIA_TYPE, medium.getType())
                .withValue(MediaContract.Entry.COLUMN_NAME_URL, medium.getUrl())
                .withValue(MediaContract.Entry.COLUMN_NAME_LOCAL_THUMB_URL, medium.getlocalthumbUrl())
                .withValue(MediaContract.Entry.COLUMN_NAME_THUMB_URL, medium.getThumbUrl())
                .withValue(MediaContract.Entry.COLUMN_NAME_FILE_SIZE, medium.getFileSize())
                .withValue(MediaContract.Entry.COLUMN_NAME_LENGTH, medium.getLength())
                .withValue(MediaContract.Entry.COLUMN_NAME_TIME_STAMP, medium.getTimeStamp())
                .withValue(MediaContract.Entry.COLUMN_NAME_UPLOAD_STATE, ((medium.getType()==2&&isSending)?MediaContract.COMPRESSING:MediaContract.NOT_DOWNLOADED))
                .withValue(MediaContract.Entry.COLUMN_NAME_LOCAL_URL, medium.getLocalPath())
                .withValue(MediaContract.Entry.COLUMN_NAME_COMPRESSED_LINK, medium.getCompressedLink())
                .withValue(MediaContract.Entry.COLUMN_NAME_ID_DOWNLOADER,0)
                .withValue(MediaContract.Entry.COLUMN_NAME_JID,jid)
                .build()
        );
        // The batch holds one operation; a failure is only logged, so the caller gets no signal
        // that nothing was written.
        try {

            context.getContentResolver().applyBatch(MediaContract.CONTENT_AUTHORITY, list);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // Notification is sent even when the batch failed, so observers may reload and find no new
        // row.
        context.getContentResolver().notifyChange(MediaContract.Entry.CONTENT_URI, null, false);
    }
    /**
     * Rebuilds each row with this media id as an insert operation, copying the stored columns but
     * setting both thumbUrl and localThumbUrl to urlThumb, setting compressedLink, and resetting
     * uploadState to NOT_DOWNLOADED. Whether the result replaces the old row or adds another is up
     * to the provider's insert.
     */
    public static void setMediaCompressed(Context context,String mediaID,String compressedLink,String urlThumb){
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(MediaContract.Entry.CONTENT_URI, null, MediaContract.Entry.COLUMN_NAME_MEDIA_ID + " = ?", new String[]{mediaID}, null);
        // With no matching row the list stays empty and an empty batch is still applied, followed
        // by the notifications.
        if (cursor != null&&cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {


                // type and idDownloader are read back as Strings and written as Strings, unlike
                // insertMedia, which writes them as ints.
                list.add(ContentProviderOperation.newInsert(MediaContract.Entry.CONTENT_URI)
                        .withValue(MediaContract.Entry.COLUMN_NAME_CHAT_ID, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_CHAT_ID)))

                        .withValue(MediaContract.Entry.COLUMN_NAME_MEDIA_ID, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_MEDIA_ID)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_FILE_NAME, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_FILE_NAME)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_MEDIA_TYPE, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_MEDIA_TYPE)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_URL, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_URL)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_THUMB_URL, urlThumb)
                        .withValue(MediaContract.Entry.COLUMN_NAME_LOCAL_THUMB_URL, urlThumb)
                        .withValue(MediaContract.Entry.COLUMN_NAME_FILE_SIZE, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_FILE_SIZE)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_LENGTH, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_LENGTH)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_TIME_STAMP, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_TIME_STAMP)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_UPLOAD_STATE, MediaContract.NOT_DOWNLOADED)
                        .withValue(MediaContract.Entry.COLUMN_NAME_LOCAL_URL, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_LOCAL_URL)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_COMPRESSED_LINK, compressedLink)
                        .withValue(MediaContract.Entry.COLUMN_NAME_ID_DOWNLOADER, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_ID_DOWNLOADER)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_JID, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_JID)))
                        .build()
                );
                // Advancing before the loop test ends the loop once isAfterLast is true, so each
                // matching row is added exactly once.
                cursor.moveToNext();


            }
        }
        try {

            context.getContentResolver().applyBatch(MediaContract.CONTENT_AUTHORITY, list);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // Both the media and chat URIs are notified, since chat views also show media state.
        context.getContentResolver().notifyChange(MediaContract.Entry.CONTENT_URI, null, false);
        context.getContentResolver().notifyChange(ChatContract.Entry.CONTENT_URI, null, false);
        // Closing happens only after the batch has been applied and both notifications sent.
        cursor.close();
    }
    /**
     * Unlike the other updates, this is a direct UPDATE of only the idDownloader column on every
     * row with this media id.
     */
    public static void updateIDdownloader(Context context,String mediaID,String idDownloader){
        ContentValues contentValues=new ContentValues();
        contentValues.put(MediaContract.Entry.COLUMN_NAME_ID_DOWNLOADER, idDownloader);
        context.getContentResolver().update(MediaContract.Entry.CONTENT_URI,contentValues,MediaContract.Entry.COLUMN_NAME_MEDIA_ID+"=?",new String[]{mediaID});
        // Only the chat URI is notified here, so observers of the media URI alone are not told of
        // this change.
        context.getContentResolver().notifyChange(ChatContract.Entry.CONTENT_URI, null, false);

    }
    /**
     * Like setMediaCompressed, this re-inserts each row with this media id. It replaces
     * uploadState with the given value and replaces localUrl unless the argument is empty. For
     * example, "" keeps the stored local path, while a non-empty path replaces it; every other
     * column is copied unchanged.
     */
    public static void updateMediaStatusAndLocalUrl(Context context, String mediaID, int uploadState, String localUrl) {


        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        Cursor cursor = context.getContentResolver().query(MediaContract.Entry.CONTENT_URI, null, MediaContract.Entry.COLUMN_NAME_MEDIA_ID + " = ?", new String[]{mediaID}, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                list.add(ContentProviderOperation.newInsert(MediaContract.Entry.CONTENT_URI)
                        .withValue(MediaContract.Entry.COLUMN_NAME_CHAT_ID, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_CHAT_ID)))

                        .withValue(MediaContract.Entry.COLUMN_NAME_MEDIA_ID, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_MEDIA_ID)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_FILE_NAME, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_FILE_NAME)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_MEDIA_TYPE, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_MEDIA_TYPE)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_URL, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_URL)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_THUMB_URL, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_THUMB_URL)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_FILE_SIZE, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_FILE_SIZE)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_LENGTH, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_LENGTH)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_TIME_STAMP, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_TIME_STAMP)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_LOCAL_THUMB_URL, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_LOCAL_THUMB_URL)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_UPLOAD_STATE, uploadState)
                        .withValue(MediaContract.Entry.COLUMN_NAME_LOCAL_URL, localUrl.equals("") ? cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_LOCAL_URL)) : localUrl)
                        .withValue(MediaContract.Entry.COLUMN_NAME_COMPRESSED_LINK, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_COMPRESSED_LINK)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_ID_DOWNLOADER, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_ID_DOWNLOADER)))
                        .withValue(MediaContract.Entry.COLUMN_NAME_JID, cursor.getString(cursor.getColumnIndex(MediaContract.Entry.COLUMN_NAME_JID)))
                        .build()

                );
                cursor.moveToNext();


            }
        }

        // Failures are logged and swallowed, as in the other batch helpers, so the notifications
        // below still fire.
        try {
            context.getContentResolver().applyBatch(MediaContract.CONTENT_AUTHORITY, list);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        context.getContentResolver().notifyChange(MediaContract.Entry.CONTENT_URI, null, false);
        context.getContentResolver().notifyChange(ChatContract.Entry.CONTENT_URI, null, false);


        // Closed after the notifications, with the same ordering as setMediaCompressed.
        cursor.close();
    }

}
