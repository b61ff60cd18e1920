/*
 * Reads and writes chat message rows through the app's ContentResolver, at a content URI built
 * from the package name plus the "chats" path. Apart from clearData and updateNassifJID, every
 * query, update and delete is filtered by the signed-in account's JID from getMyJid, and every
 * insert is stamped with it. Status changes query the matching rows, queue an insert that copies
 * each one with the new status, apply the batch and then notify observers on the chat URI. Each
 * selection matches only rows below the target status, so these methods never lower a status.
 */
package fm.nassifzeytoun.chat.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.chat.chat.ChatModel;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;

import java.util.ArrayList;

public class ChatContract {

    /**
     * Read once at class load from the application singleton, so ApplicationContext.getInstance()
     * must already return the running app when this class is first touched. The same authority is
     * used for the URIs and for applyBatch.
     */
    public static final String CONTENT_AUTHORITY = ApplicationContext.getInstance().getPackageName();
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_ENTRIES = "chats";

    private ChatContract() {}

    /**
     * Deletes every chat row for every account, since no selection is given.
     */
    public static void clearData(Context context){
        context.getContentResolver().delete(Entry.CONTENT_URI,null,null);
    }

    public static void deleteUserChat(String JID) {
        // Removes one conversation: the rows whose contact JID matches and that belong to the
        // current account.
        String sel = Entry.COLUMN_NAME_CHAT_JID+" = ? and "+Entry.COLUMN_NAME_MY_JID+" = ?";
        ApplicationContext.getInstance().getContentResolver().delete(Entry.CONTENT_URI, sel, new String[]{JID, getMyJid()});
    }

    /**
     * Parses the stored profile JSON on each call and returns the part of its XMPP JID before the
     * first '@', so "abc@xyz/res" gives "abc". With no stored profile it returns an empty string.
     */
    public static String getMyJid(){

        Gson gson=new Gson();
        SecurePreferences preferences=SecurePreferences.getInstance(ApplicationContext.getInstance());
        Profile profile=gson.fromJson(preferences.getString("USER_PROFILE"), Profile.class);
        if(profile!=null){
            return profile.getXmppJid().split("@")[0];
        }
        return"";
    }

    /**
     * Synchronized on the class, so concurrent callers insert one at a time. The new row always
     * starts unread (msgIsRead "0") and is stamped with the current account's JID. Errors from
     * applyBatch are printed and dropped, and observers are notified whether or not the insert
     * succeeded.
     */
    public static synchronized void insertChat(ChatModel chat,Context context) {

        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();

        batchOperations.add(ContentProviderOperation.newInsert(Entry.CONTENT_URI)
                .withValue(Entry.COLUMN_NAME_CHAT_ID, chat.getChatID())
                .withValue(Entry.COLUMN_NAME_CHAT_MESSAGE, chat.getMessage())
                .withValue(Entry.COLUMN_NAME_CHAT_TYPE, chat.getChatType())
                .withValue(Entry.COLUMN_NAME_CHAT_STATUS, chat.getStatus())
                .withValue(Entry.COLUMN_NAME_CHAT_IS_FROM_ME, chat.isFromMe())
                .withValue(Entry.COLUMN_NAME_CHAT_JID, chat.getJid())
                .withValue(Entry.COLUMN_NAME_CHAT_CREATED, chat.getDateOfCreation())
                .withValue(Entry.COLUMN_NAME_MESSAGE_IS_READ, "0")
                .withValue(Entry.COLUMN_NAME_MY_JID, getMyJid())
                .build());
        try {
            context.getContentResolver().applyBatch(CONTENT_AUTHORITY, batchOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        context.getContentResolver().notifyChange(Entry.CONTENT_URI, null, false);
    }

    /**
     * Returns one row per contact JID for the current account, newest first, skipping rows whose
     * chat id is '-1'. The GROUP BY is spliced into the selection: its leading ')' closes the
     * parenthesis that SQLiteQueryBuilder wraps around a selection, and its trailing '(' pairs
     * with the builder's closing one. This works only with a provider that wraps the selection
     * that way.
     */
    public static Cursor selectChatHistory() {

     return   ApplicationContext.getInstance().getContentResolver().query(Entry.CONTENT_URI,
                    null, Entry.COLUMN_NAME_CHAT_ID + " <> '-1' and " + Entry.COLUMN_NAME_MY_JID + " = ? " +
                            ") GROUP BY(" + Entry.COLUMN_NAME_CHAT_JID,new String[]{getMyJid()},Entry.COLUMN_NAME_CHAT_CREATED+" DESC");
    }

    /**
     * Puts LIMIT 1 after the sort order, so the cursor holds at most the newest row for that
     * contact in the current account.
     */
    public static Cursor selectLastChat(String userJID) {

        String sel = Entry.COLUMN_NAME_CHAT_JID+" = ? and "+Entry.COLUMN_NAME_MY_JID+" = ?";
        return   ApplicationContext.getInstance().getContentResolver().query(Entry.CONTENT_URI,
                null, sel,new String[]{userJID, getMyJid()},Entry.COLUMN_NAME_CHAT_CREATED+" DESC LIMIT 1");

    }

    public static void setAllChatRead(Context c,String JID) {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        ContentResolver contentResolver = c.getContentResolver();

        // Picks only the current account's own outgoing rows (isMe = 1) for this contact that are
        // still below status 4.
        String sel = Entry.COLUMN_NAME_CHAT_STATUS + " < 4 and "
                + Entry.COLUMN_NAME_CHAT_JID + " = ? and "+Entry.COLUMN_NAME_MY_JID+" = ? and "
                + Entry.COLUMN_NAME_CHAT_IS_FROM_ME + " = 1";
        Cursor cursor = c.getContentResolver().query(Entry.CONTENT_URI, null, sel, new String[]{JID, getMyJid()}, null);
        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                int chattype = cursor.getInt(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_TYPE));
                int chatStatus = cursor.getInt(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_STATUS));

                // Rows at status 1 are left as they are, and every other match is queued as an
                // insert that copies its columns with status 4.
                if (chatStatus!= 1) {

                    batchOperations.add(ContentProviderOperation.newInsert(Entry.CONTENT_URI)
                            .withValue(Entry.COLUMN_NAME_CHAT_ID, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_ID)))
                            .withValue(Entry.COLUMN_NAME_CHAT_MESSAGE, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_MESSAGE)))
                            .withValue(Entry.COLUMN_NAME_CHAT_TYPE, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_TYPE)))
                            .withValue(Entry.COLUMN_NAME_CHAT_STATUS,  4)
                            .withValue(Entry.COLUMN_NAME_CHAT_IS_FROM_ME, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_IS_FROM_ME)))
                            .withValue(Entry.COLUMN_NAME_CHAT_JID, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_JID)))
                            .withValue(Entry.COLUMN_NAME_CHAT_CREATED, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_CREATED)))
                            .withValue(Entry.COLUMN_NAME_MY_JID,getMyJid())
                            .build());
                }
            }
        }
        try {
            // The batch is applied even when nothing was queued; an empty batch changes no row,
            // and the notify below runs in both cases.
            contentResolver.applyBatch(CONTENT_AUTHORITY, batchOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        c.getContentResolver().notifyChange(Entry.CONTENT_URI, null, false);
        cursor.close();
    }

    /**
     * Posts the work to a Handler on the calling thread, so this must be called from a thread with
     * a Looper. The update runs after the current message finishes, not before this method
     * returns.
     */
    public static void setAllMessageRead(final Context context, final String jid) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues=new ContentValues();
                // Marks every row with this contact in the current account as read, sent and
                // received alike, whatever its status.
                contentValues.put(Entry.COLUMN_NAME_MESSAGE_IS_READ,1);
                context.getContentResolver().update(Entry.CONTENT_URI, contentValues,
                        Entry.COLUMN_NAME_CHAT_JID + " = ? and "+Entry.COLUMN_NAME_MY_JID+" = ?", new String[]{jid, getMyJid()});
                context.getContentResolver().notifyChange(Entry.CONTENT_URI, null, false);
            }
        });


    }

    public static void setChatDelivered(Context c,String idx,String JID) {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();

        // Matches one message id with status below 3, so a row already at 3 or higher is never set
        // back to 3. Unlike the read methods, this selection does not filter on isMe.
        String sel =Entry.COLUMN_NAME_CHAT_ID + " = ?"
                + " and " + Entry.COLUMN_NAME_CHAT_STATUS + " < 3"+" and "
                + Entry.COLUMN_NAME_CHAT_JID + " = ? and "+Entry.COLUMN_NAME_MY_JID+" = ?";
        Cursor cursor = c.getContentResolver().query(Entry.CONTENT_URI, null, sel, new String[]{idx, JID, getMyJid()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Rows at status 1 are skipped, and the rest are queued as copies with status
                    // 3.
                    if (cursor.getInt(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_STATUS)) != 1) {
                        batchOperations.add(ContentProviderOperation.newInsert(Entry.CONTENT_URI)
                                .withValue(Entry.COLUMN_NAME_CHAT_ID, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_ID)))
                                .withValue(Entry.COLUMN_NAME_CHAT_MESSAGE, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_MESSAGE)))
                                .withValue(Entry.COLUMN_NAME_CHAT_TYPE, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_TYPE)))
                                .withValue(Entry.COLUMN_NAME_CHAT_STATUS, 3)
                                .withValue(Entry.COLUMN_NAME_CHAT_IS_FROM_ME, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_IS_FROM_ME)))
                                .withValue(Entry.COLUMN_NAME_CHAT_JID, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_JID)))
                                .withValue(Entry.COLUMN_NAME_CHAT_CREATED, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_CREATED)))
                                .withValue(Entry.COLUMN_NAME_MY_JID,getMyJid())
                                .build());
                    }
                } while (cursor.moveToNext());
            }

        }
        try {
            c.getContentResolver().applyBatch(CONTENT_AUTHORITY, batchOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        c.getContentResolver().notifyChange(Entry.CONTENT_URI, null, false);
        cursor.close();
    }
    public static void setChatRead(Context c,String idx,String JID) {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        ContentResolver contentResolver = c.getContentResolver();

        // Uses the same row lookup as setChatDelivered, but limited to outgoing rows below status
        // 4. Every match, status 1 included, is copied with status 4: a row at 2 becomes 4, and a
        // row at 4 is not selected.
        String sel = Entry.COLUMN_NAME_CHAT_ID + " = ?"
                + " and " + Entry.COLUMN_NAME_CHAT_STATUS + " < 4"+" and "
                + Entry.COLUMN_NAME_CHAT_JID + " = ? and "+Entry.COLUMN_NAME_MY_JID+" = ? and "
                + Entry.COLUMN_NAME_CHAT_IS_FROM_ME + " = 1";
        Cursor cursor = c.getContentResolver().query(Entry.CONTENT_URI, null, sel, new String[]{idx, JID, getMyJid()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    batchOperations.add(ContentProviderOperation.newInsert(Entry.CONTENT_URI)
                                .withValue(Entry.COLUMN_NAME_CHAT_ID, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_ID)))
                                .withValue(Entry.COLUMN_NAME_CHAT_MESSAGE, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_MESSAGE)))
                                .withValue(Entry.COLUMN_NAME_CHAT_TYPE, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_TYPE)))
                                .withValue(Entry.COLUMN_NAME_CHAT_STATUS, 4)
                                .withValue(Entry.COLUMN_NAME_CHAT_IS_FROM_ME, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_IS_FROM_ME)))
                                .withValue(Entry.COLUMN_NAME_CHAT_JID, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_JID)))
                                .withValue(Entry.COLUMN_NAME_CHAT_CREATED, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_CREATED)))
                                .withValue(Entry.COLUMN_NAME_MY_JID,getMyJid())
                                .build());

                } while (cursor.moveToNext());
            }

        }

        try {
            contentResolver.applyBatch(CONTENT_AUTHORITY, batchOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        c.getContentResolver().notifyChange(Entry.CONTENT_URI, null, false);
        cursor.close();
    }

    public static void setDeliveredToServer(Context c,String idx,String JID) {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        ContentResolver contentResolver = c.getContentResolver();

        // Only rows still below status 2 match, so this has an effect only before any higher
        // status was recorded; a row already at 3 stays at 3.
        String sel = Entry.COLUMN_NAME_CHAT_ID + " = ?"
                + " and " + Entry.COLUMN_NAME_CHAT_STATUS + " < 2"+" and "
                + Entry.COLUMN_NAME_CHAT_JID + " = ? and "+Entry.COLUMN_NAME_MY_JID+" = ?";

        Cursor cursor = c.getContentResolver().query(Entry.CONTENT_URI, null, sel, new String[]{idx, JID, getMyJid()}, null);
        if (cursor != null && cursor.moveToFirst()) {
        do {

            batchOperations.add(ContentProviderOperation.newInsert(Entry.CONTENT_URI)
                    .withValue(Entry.COLUMN_NAME_CHAT_ID, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_ID)))
                    .withValue(Entry.COLUMN_NAME_CHAT_MESSAGE, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_MESSAGE)))
                    .withValue(Entry.COLUMN_NAME_CHAT_TYPE, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_TYPE)))
                    .withValue(Entry.COLUMN_NAME_CHAT_STATUS, 2)
                    .withValue(Entry.COLUMN_NAME_CHAT_IS_FROM_ME, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_IS_FROM_ME)))
                    .withValue(Entry.COLUMN_NAME_CHAT_JID, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_JID)))
                    .withValue(Entry.COLUMN_NAME_CHAT_CREATED, cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_CHAT_CREATED)))
                    .withValue(Entry.COLUMN_NAME_MY_JID,getMyJid())
                    .build());

        } while (cursor.moveToNext());
        }


        try {
            contentResolver.applyBatch(CONTENT_AUTHORITY, batchOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        c.getContentResolver().notifyChange(Entry.CONTENT_URI, null, false);
        cursor.close();
    }

    /**
     * Rewrites the contact JID from jid to nassifJid on every matching row across all accounts,
     * since no current-account filter is applied. No change notification is sent here.
     */
    public static void updateNassifJID(Context context, String jid, String nassifJid) {
        String sel =Entry.COLUMN_NAME_CHAT_JID + " = ?";
        ContentValues contentValues=new ContentValues();
        contentValues.put(Entry.COLUMN_NAME_CHAT_JID,nassifJid);

        context.getContentResolver().update(Entry.CONTENT_URI, contentValues, sel,new String[]{jid});
    }

    /* Inner class that defines the table contents */
    public static class Entry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ENTRIES).build();

        /**
         * MIME types for a list of chat rows and for a single row, built on the platform's cursor
         * base types.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.chat.entries";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.chat.entrie";

        /**
         * Column names of the Chat table; BaseColumns adds the _ID column name alongside them.
         */
        public static final String TABLE_NAME = "Chat";
        public static final String COLUMN_NAME_CHAT_ID = "idChat";
        public static final String COLUMN_NAME_CHAT_MESSAGE = "message";
        public static final String COLUMN_NAME_CHAT_TYPE = "type";
        public static final String COLUMN_NAME_CHAT_STATUS = "status";
        public static final String COLUMN_NAME_CHAT_IS_FROM_ME = "isMe";
        public static final String COLUMN_NAME_CHAT_JID = "JID";
        public static final String COLUMN_NAME_CHAT_CREATED = "creationDate";
        public static final String COLUMN_NAME_MESSAGE_IS_READ = "msgIsRead";
        public static final String COLUMN_NAME_MY_JID = "myJid";



    }


}
