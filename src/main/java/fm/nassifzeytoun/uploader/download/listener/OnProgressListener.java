/*
 * Callback for download progress, as a percent along with downloaded and total bytes.
 */
package fm.nassifzeytoun.uploader.download.listener;

import fm.nassifzeytoun.uploader.download.DownloadTask;

public interface OnProgressListener {
    void onProgress(DownloadTask task, int percent, long downloadedBytes, long totalBytes);
}
