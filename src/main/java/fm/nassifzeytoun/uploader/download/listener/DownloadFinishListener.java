/*
 * Callback for a finished download, given the task and its final byte counts.
 */
package fm.nassifzeytoun.uploader.download.listener;

import fm.nassifzeytoun.uploader.download.DownloadTask;

public interface DownloadFinishListener {
    void onDownloadFinish(DownloadTask task, long downloadedBytes, long totalBytes);
}
