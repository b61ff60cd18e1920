package fm.nassifzeytoun.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Offline tracks and gallery images through the system DownloadManager. A track is fetched into
 * the app's download area as its music id, then moved into the tracks folder
 * (Sample_Artist/Files/&lt;musicID&gt;) when DownloadManager reports it complete.
 */
public class DownloadHelper {
    public static final long ERROR_ID = -101;
    private final Context context;
    private final DownloadManager manager;

    public DownloadHelper(Context context) {
        this.context = context;
        this.manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private File trackFile(String musicID) {
        return new File(Environment.getExternalStorageDirectory(), "Sample_Artist/Files/" + musicID);
    }

    private File partFile(String musicID) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), musicID);
    }

    /** Returns the download id, or ERROR_ID when DownloadManager refuses the request. */
    public long startDownload(Uri uri, String musicID, String name) {
        try {
            partFile(musicID).delete();
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(name)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationUri(Uri.fromFile(partFile(musicID)));
            return manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_ID;
        }
    }

    public long enqueueDownload(Uri uri, String musicID, String name) {
        return startDownload(uri, musicID, name);
    }

    /** Moves a finished track from the download area into the tracks folder. */
    public void startDownload(String musicID) throws IOException {
        File part = partFile(musicID), track = trackFile(musicID);
        if (!part.exists())
            throw new IOException("No downloaded file for " + musicID);
        track.getParentFile().mkdirs();
        if (!part.renameTo(track)) {
            Files.copy(part.toPath(), track.toPath(), StandardCopyOption.REPLACE_EXISTING);
            part.delete();
        }
    }

    /** The DownloadManager status of a download, or -1 when it is unknown. */
    public int getStatus(long downloadId) {
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst())
                return -1;
            return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        }
    }

    /** The status as 1 pending, 2 running, 3 failed, 4 paused, 5 successful (0 when unknown). */
    public int getDownloadStatus(long downloadId) {
        switch (getStatus(downloadId)) {
            case DownloadManager.STATUS_PENDING:
                return 1;
            case DownloadManager.STATUS_RUNNING:
                return 2;
            case DownloadManager.STATUS_FAILED:
                return 3;
            case DownloadManager.STATUS_PAUSED:
                return 4;
            case DownloadManager.STATUS_SUCCESSFUL:
                return 5;
            default:
                return 0;
        }
    }

    /** The track's file, or null when it has not been downloaded. */
    public File getDownloadedFile(String musicID) {
        File track = trackFile(musicID);
        return track.exists() ? track : null;
    }

    public void removeDownload(long downloadId) {
        manager.remove(downloadId);
    }

    public void cancelDownload(long downloadId) {
        removeDownload(downloadId);
    }

    public void deleteDownloadedFile(String musicID) {
        trackFile(musicID).delete();
        partFile(musicID).delete();
    }

    public void deleteDownloadedTrack(String musicID) {
        deleteDownloadedFile(musicID);
    }

    public void deleteDownload(String musicID) {
        deleteDownloadedFile(musicID);
    }

    /** Saves a gallery image to the public Pictures folder. */
    public long download(GalleryItem item) {
        Uri uri = Uri.parse(item.getImage());
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(item.getName())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "Sample_Artist/" + uri.getLastPathSegment());
        return manager.enqueue(request);
    }
}
