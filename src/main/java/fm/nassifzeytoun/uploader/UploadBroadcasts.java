/*
 * Builds and sends the uploader's progress broadcasts, one method per event, each limited to this
 * app's package. All action names share ACTION_BASE, and the extra keys are the ones
 * BroadcastReceiver reads back. Renaming any constant here therefore changes what that receiver
 * dispatches.
 */
package fm.nassifzeytoun.uploader;

import android.content.Context;
import android.content.Intent;

import fm.nassifzeytoun.upload.model.UploadFileInfo;

public class UploadBroadcasts {

    /**
     * Each action name below is this prefix, a dot and the event name; the receiver compares names
     * case-insensitively.
     */
    public static final String ACTION_BASE = "com.selnenia.uploader";
    public static final String ACTION_ON_REQUEST_FILE_INFO_FAILED = ACTION_BASE + ".onRequestFileInfoFailed";
    public static final String ACTION_ON_FILE_INFO_RECEIVED = ACTION_BASE + ".onFileInfoReceived";
    public static final String ACTION_ON_PRE_UPLOAD_FILE = ACTION_BASE + ".onPreUploadFile";
    public static final String ACTION_ON_UPLOAD_FINISH = ACTION_BASE + ".onUploadFinish";
    public static final String ACTION_ON_UPDATE = ACTION_BASE + ".onUpdate";
    public static final String ACTION_ON_UPLOAD_FINISHED_WITH_ERROR = ACTION_BASE + ".onUploadFinishedWithError";

    /**
     * TAG_DATA carries the UploadFileInfo and TAG_TOKEN the caller's token; the last two keys
     * appear only on update broadcasts.
     */
    public static final String TAG_DATA = "TAG_DATA";
    public static final String TAG_TOKEN = "TAG_TOKEN";
    public static final String TAG_PROCEEDED_CHUNK_NUMBER = "TAG_PROCEEDED_CHUNK_NUMBER";
    public static final String TAG_PROGRESS_PERCENTAGE = "TAG_PROGRESS_PERCENTAGE";

    public static void broadcastOnPreUploadFile(Context context, UploadFileInfo uploadFileInfo, String token) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_PRE_UPLOAD_FILE);
        // setPackage keeps this implicit broadcast inside the app, so only the app's own receivers
        // get the file info and token.
        intent.setPackage(context.getPackageName());
        intent.putExtra(TAG_TOKEN, token);
        intent.putExtra(TAG_DATA, uploadFileInfo);
        // sendBroadcast returns at once; listeners are called later, when
        // BroadcastReceiver.onReceive handles the intent.
        context.sendBroadcast(intent);
    }

    public static void broadcastOnFileInfoReceived(Context context, UploadFileInfo uploadFileInfo, String token) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_FILE_INFO_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(TAG_TOKEN, token);
        intent.putExtra(TAG_DATA, uploadFileInfo);
        context.sendBroadcast(intent);
    }

    /**
     * The failed-request broadcast carries the token alone, with no file info.
     */
    public static void broadcastOnRequestFileInfoFailed(Context context, String token) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_REQUEST_FILE_INFO_FAILED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(TAG_TOKEN, token);
        context.sendBroadcast(intent);
    }

    public static void broadcastOnUpdate(Context context, UploadFileInfo uploadFileInfo, int proceededChunkNumber,
                                         long progressPercentage, String token) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_UPDATE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(TAG_TOKEN, token);
        intent.putExtra(TAG_DATA, uploadFileInfo);
        intent.putExtra(TAG_PROCEEDED_CHUNK_NUMBER, proceededChunkNumber);
        // The value is narrowed to int because the receiver reads it with getIntExtra. An extra
        // stored as a long would not match that lookup and would read back as the default 0.
        intent.putExtra(TAG_PROGRESS_PERCENTAGE, (int) progressPercentage);
        context.sendBroadcast(intent);
    }

    public static void broadcastOnUploadFinish(Context context, UploadFileInfo uploadFileInfo, String token) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_UPLOAD_FINISH);
        intent.setPackage(context.getPackageName());
        intent.putExtra(TAG_TOKEN, token);
        intent.putExtra(TAG_DATA, uploadFileInfo);
        context.sendBroadcast(intent);
    }


    public static void broadcastOnUploadFinishedWithError(Context context, UploadFileInfo uploadFileInfo, String token) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_UPLOAD_FINISHED_WITH_ERROR);
        intent.setPackage(context.getPackageName());
        intent.putExtra(TAG_TOKEN, token);
        intent.putExtra(TAG_DATA, uploadFileInfo);
        context.sendBroadcast(intent);
    }
}
