/*
 * Callback for a failed download, given the task, the error type and byte counts.
 */
package fm.nassifzeytoun.uploader.download.listener;

import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;

public interface ErrorListener {
    void onError(DownloadTask task, FileDownloader.DownloadError error, long downloadedBytes, long totalBytes);
}
