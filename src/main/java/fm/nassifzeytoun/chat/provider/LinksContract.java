/*
 * Stores link preview entries through the app's ContentResolver under the package-name authority
 * and the "links" path. insertLink turns one LinkUtil.LinkPreview into a single-insert batch and
 * then notifies observers. clearData and clearLinks each delete every row.
 */
package fm.nassifzeytoun.chat.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.chat.media.linkPreview.LinkUtil;

import java.util.ArrayList;

public class LinksContract {

    /**
     * Taken from the application singleton when the class loads, so
     * ApplicationContext.getInstance() must already be set. It matches the authority that
     * ChatContract uses.
     */
    public static final String CONTENT_AUTHORITY = ApplicationContext.getInstance().getPackageName();
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_ENTRIES = "links";

    private LinksContract() {}

    public static void clearData(Context context){
        context.getContentResolver().delete(Entry.CONTENT_URI,null,null);
    }
    public static void clearLinks(Context context) {
        context.getContentResolver().delete(Entry.CONTENT_URI, null, null);
    }

    /**
     * Synchronized on the class, so concurrent inserts are applied one at a time. The preview's
     * five values go straight into their columns, failures from applyBatch are printed and
     * swallowed, and the notify runs either way.
     */
    public static synchronized void insertLink(LinkUtil.LinkPreview linkPreview,Context context) {

        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();

        batchOperations.add(ContentProviderOperation.newInsert(Entry.CONTENT_URI)
                .withValue(Entry.COLUMN_NAME_TITLE, linkPreview.getTitle())
                .withValue(Entry.COLUMN_NAME_DESCRIPTION, linkPreview.getDescription())
                .withValue(Entry.COLUMN_NAME_LINK, linkPreview.getLink())
                .withValue(Entry.COLUMN_NAME_SITE_NAME, linkPreview.getSiteName())
                .withValue(Entry.COLUMN_NAME_IMAGE_LINK, linkPreview.getImageLink())
                .build());
        try {
            context.getContentResolver().applyBatch(CONTENT_AUTHORITY,batchOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        context.getContentResolver().notifyChange(Entry.CONTENT_URI, null, false);
    }

    /* Inner class that defines the table contents */
    public static class Entry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ENTRIES).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.chat.links";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.chat.link";

        /**
         * Table and column names of the Link table; BaseColumns adds the _ID column name.
         */
        public static final String TABLE_NAME = "Link";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION= "description";
        public static final String COLUMN_NAME_LINK= "link";
        public static final String COLUMN_NAME_SITE_NAME= "siteName";
        public static final String COLUMN_NAME_IMAGE_LINK= "imageLink";


    }
}
